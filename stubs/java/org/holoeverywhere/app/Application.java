package org.holoeverywhere.app;

/**
 * Stand-in for the HoloEverywhere library: its Application is the framework's one.
 */
public class Application extends android.app.Application {
}

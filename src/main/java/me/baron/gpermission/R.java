package me.baron.gpermission;

public final class R {
    public static final class style {
        public static final int Translucent = 0x7f0b0001;
    }
}

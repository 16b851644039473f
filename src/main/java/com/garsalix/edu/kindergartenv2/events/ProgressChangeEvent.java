/*
 * Holds the nid, title, message, length and flag as public fields, each copied straight from the
 * constructor arguments.
 */
package com.garsalix.edu.kindergartenv2.events;

public class ProgressChangeEvent {
    public int nid;
    public String ntitle;
    public String nmsg;
    public int plength;
    public int Acation_FLAG;

    public ProgressChangeEvent(int _nid, String _title, String _msg, int _length, int flag) {
        nid = _nid;
        ntitle = _title;
        nmsg = _msg;
        plength = _length;
        Acation_FLAG = flag;
    }
}

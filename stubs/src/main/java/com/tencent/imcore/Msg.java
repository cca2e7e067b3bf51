// Stand-in for the native core's message: a sender and a list of elements.
package com.tencent.imcore;

import java.util.ArrayList;
import java.util.List;

public class Msg {
    private final String sender;
    private final List<Elem> elems = new ArrayList<>();

    public Msg(String sender) { this.sender = sender; }

    public String getSender() { return sender; }
    public void addElem(Elem e) { elems.add(e); }

    public Elem getElem(int i) { return i >= 0 && i < elems.size() ? elems.get(i) : null; }
}

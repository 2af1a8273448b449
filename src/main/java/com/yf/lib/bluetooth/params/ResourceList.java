/*
 * Serializable list of TypedLength entries, returned as a task result. getResources hands out the
 * live list, so callers fill it in place.
 */
package com.yf.lib.bluetooth.params;

import com.yf.lib.bluetooth.command.TaskResult;

import java.io.Serializable;
import java.util.ArrayList;

public class ResourceList implements TaskResult, Serializable {
    private ArrayList<TypedLength> resources = new ArrayList<>();

    public ArrayList<TypedLength> getResources() {
        return resources;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ResourceList size = " + resources.size());
        for (int i = 0; i < resources.size(); i++) {
            // The mask keeps only the low 16 bits, so a length of -1 prints as 65535.
            int v = resources.get(i).getLength() & 0xffff;
            sb.append(" index = " + resources.get(i).getType() + " crc = " + v );
        }

        return sb.toString();
    }
}

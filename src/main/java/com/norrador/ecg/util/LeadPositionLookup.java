package com.norrador.ecg.util;

import com.norrador.math.IPoint3D;
import com.norrador.math.Point3D;

import java.util.HashMap;
import java.util.Map;

/**
 * Directions of the standard leads as unit vectors: x toward the patient's left, y toward the
 * feet, z toward the front. Limb leads lie in the frontal plane at their hexaxial angles, chest
 * leads in the horizontal plane.
 */
public class LeadPositionLookup {

    private static final Map<String, double[]> positions_ = new HashMap<String, double[]>();

    static {
        // frontal plane: angle from x toward y
        String[] limb = {"I", "II", "III", "AVR", "AVL", "AVF"};
        double[] limb_deg = {0, 60, 120, -150, -30, 90};
        for (int i = 0; i < limb.length; i++) {
            double a = Math.toRadians(limb_deg[i]);
            positions_.put(limb[i], new double[] {Math.cos(a), Math.sin(a), 0.0});
        }
        // horizontal plane: angle from x toward z
        String[] chest = {"V1", "V2", "V3", "V4", "V5", "V6"};
        double[] chest_deg = {120, 90, 75, 60, 30, 0};
        for (int i = 0; i < chest.length; i++) {
            double a = Math.toRadians(chest_deg[i]);
            positions_.put(chest[i], new double[] {Math.cos(a), 0.0, Math.sin(a)});
        }
        positions_.put("X", new double[] {1.0, 0.0, 0.0});
        positions_.put("Y", new double[] {0.0, 1.0, 0.0});
        positions_.put("Z", new double[] {0.0, 0.0, 1.0});
    }

    /**
     * Labels match in any letter case; an unknown label throws IllegalArgumentException.
     */
    public static IPoint3D lookupLeadPosition(String label) throws IllegalArgumentException {
        double[] xyz = (label == null) ? null : positions_.get(label.toUpperCase());
        if (xyz == null)
            throw new IllegalArgumentException("LeadPositionLookup::lookupLeadPosition - unknown lead " + label);
        IPoint3D loc = new Point3D();
        loc.setX(xyz[0]);
        loc.setY(xyz[1]);
        loc.setZ(xyz[2]);
        return loc;
    }
}

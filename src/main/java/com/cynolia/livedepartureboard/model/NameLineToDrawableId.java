package com.cynolia.livedepartureboard.model;

import android.util.SparseArray;

import com.cynolia.livedepartureboard.R;

/**
 * Maps line names to their transport type and to the drawables of types and lines. Both arrays
 * are keyed by drawable id; getLineType hands back the very type Strings stored as values, since
 * the adapters find them with SparseArray.indexOfValue, which compares by identity.
 */
public class NameLineToDrawableId {

    private static final String METRO = "metro";
    private static final String TRAMWAY = "tramway";
    private static final String FUNICULAIRE = "funiculaire";
    private static final String BUS = "bus";

    private static final NameLineToDrawableId INSTANCE = new NameLineToDrawableId();

    private final SparseArray lineTypeDrawables = new SparseArray();
    private final SparseArray lineNumberDrawables = new SparseArray();

    private NameLineToDrawableId() {
        lineTypeDrawables.put(R.drawable.metro, METRO);
        lineTypeDrawables.put(R.drawable.tramway, TRAMWAY);
        lineTypeDrawables.put(R.drawable.funiculaire, FUNICULAIRE);
        lineTypeDrawables.put(R.drawable.bus, BUS);
        lineNumberDrawables.put(R.drawable.line_a, "A");
        lineNumberDrawables.put(R.drawable.line_b, "B");
        lineNumberDrawables.put(R.drawable.line_c, "C");
        lineNumberDrawables.put(R.drawable.line_d, "D");
        lineNumberDrawables.put(R.drawable.line_t1, "T1");
        lineNumberDrawables.put(R.drawable.line_t2, "T2");
        lineNumberDrawables.put(R.drawable.line_f1, "F1");
        lineNumberDrawables.put(R.drawable.line_f2, "F2");
    }

    public static NameLineToDrawableId getInstance() {
        return INSTANCE;
    }

    public SparseArray getLineTypeDrawables() {
        return lineTypeDrawables;
    }

    public SparseArray getLineNumberDrawables() {
        return lineNumberDrawables;
    }

    /**
     * Metro lines are one letter, tramways T and funiculars F followed by a number, any other
     * name is a bus; null for no name.
     */
    public String getLineType(final String lineName) {
        if (lineName == null || lineName.isEmpty()) {
            return null;
        } else if (lineName.matches("[A-Z]")) {
            return METRO;
        } else if (lineName.matches("T\\d+")) {
            return TRAMWAY;
        } else if (lineName.matches("F\\d+")) {
            return FUNICULAIRE;
        }
        return BUS;
    }
}

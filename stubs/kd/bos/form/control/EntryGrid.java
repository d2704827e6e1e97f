// Stand-in of the platform API: an entry grid; selectRows and clickLink are the host's calls for a user.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int... rows) {
        selectRows = rows;
    }

    public void clickLink(String fieldName, int row) {
        selectRows(row);
        for (HyperLinkClickListener listener : hyperClickListeners) {
            listener.hyperLinkClick(new HyperLinkClickEvent(fieldName, row));
        }
    }
}

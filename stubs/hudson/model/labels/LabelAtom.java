// Stand-in for Jenkins core's hudson.model.labels.LabelAtom: one label name; a self label is the
// name of a node itself.
package hudson.model.labels;

import hudson.model.Label;

public class LabelAtom extends Label {
    private final boolean selfLabel;

    public LabelAtom(String name) {
        this(name, false);
    }

    public LabelAtom(String name, boolean selfLabel) {
        super(name);
        this.selfLabel = selfLabel;
    }

    @Override
    public boolean isSelfLabel() {
        return selfLabel;
    }
}

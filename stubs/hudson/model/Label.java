// Stand-in for Jenkins core's hudson.model.Label: a label expression such as linux&&docker, made of
// label atoms joined by operators.
package hudson.model;

import hudson.model.labels.LabelAtom;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

public class Label {
    private final String name;

    public Label(String expression) {
        this.name = expression;
    }

    public String getName() {
        return name;
    }

    public boolean isSelfLabel() {
        return false;
    }

    public Set<LabelAtom> listAtoms() {
        return Arrays.stream(name.split("[&|!()\\s]+"))
                .filter(atom -> !atom.isEmpty())
                .distinct()
                .map(LabelAtom::new)
                .collect(Collectors.toSet());
    }
}

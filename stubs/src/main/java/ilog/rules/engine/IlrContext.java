package ilog.rules.engine;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Stand-in for the commercial rules engine class of this name (not served by any registry):
 * the working memory of a ruleset. Firing runs the actions of every rule (of a packet) whose
 * condition holds for the inserted objects, in the order of the rule file.
 */
public class IlrContext {

    private final IlrRuleset ruleset;

    private final List<Object> objects = new ArrayList<Object>();

    public IlrContext() {
        this(new IlrRuleset());
    }

    public IlrContext(IlrRuleset ruleset) {
        this.ruleset = ruleset;
    }

    public IlrRuleset getRuleset() {
        return ruleset;
    }

    public void insert(Object object) {
        objects.add(object);
    }

    /** @return the number of rules whose actions ran */
    public int fireAllRules() {
        return fire(null);
    }

    public int firePacket(String packet) {
        return fire(packet);
    }

    public void end() {
        objects.clear();
    }

    private int fire(String packet) {
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            for (Object o : objects) {
                String n = o.getClass().getSimpleName();
                ScriptableObject.putProperty(scope, Character.toLowerCase(n.charAt(0)) + n.substring(1),
                    Context.javaToJS(o, scope));
            }
            int fired = 0;
            for (IlrRuleset.Rule rule : ruleset.rules) {
                if (packet != null && !packet.equals(rule.packet)) {
                    continue;
                }
                String when = rule.when.toString().trim();
                if (when.length() == 0
                        || Context.toBoolean(cx.evaluateString(scope, when, rule.name, 1, null))) {
                    cx.evaluateString(scope, rule.then.toString(), rule.name, 1, null);
                    fired++;
                }
            }
            return fired;
        } finally {
            Context.exit();
        }
    }
}

package ilog.rules.engine;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the commercial rules engine class of this name (not served by any registry):
 * a set of rules read from a rule file. Each rule has this plain text form, with JavaScript
 * in the condition and the actions (the objects inserted into the context are variables named
 * after their class, first letter lower case):
 * <pre>
 * rule &lt;name&gt; [packet &lt;packet&gt;]
 * when &lt;condition&gt;
 * then &lt;actions&gt;
 * end
 * </pre>
 * "when" and "then" parts may go on over several lines; lines starting with // are comments.
 */
public class IlrRuleset {

    /** One rule: name, packet (may be null), condition and actions. */
    static class Rule {
        String name;
        String packet;
        StringBuffer when = new StringBuffer();
        StringBuffer then = new StringBuffer();
    }

    private String name;

    final List<Rule> rules = new ArrayList<Rule>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads the rules of the file; false if it cannot be read or is not in the rule form.
     */
    public boolean parseFileName(String fileName) {
        rules.clear();
        try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
            Rule rule = null;
            StringBuffer part = null;
            for (String line; (line = in.readLine()) != null;) {
                String t = line.trim();
                if (t.length() == 0 || t.startsWith("//")) {
                    continue;
                }
                String[] words = t.split("\\s+");
                if (rule == null) {
                    if (!words[0].equals("rule") || words.length < 2) {
                        return false;
                    }
                    rule = new Rule();
                    rule.name = words[1];
                    rule.packet = words.length > 3 && words[2].equals("packet") ? words[3] : null;
                } else if (t.equals("end")) {
                    rules.add(rule);
                    rule = null;
                    part = null;
                } else if (words[0].equals("when") || words[0].equals("then")) {
                    part = words[0].equals("when") ? rule.when : rule.then;
                    part.append(t.substring(4)).append('\n');
                } else if (part != null) {
                    part.append(t).append('\n');
                } else {
                    return false;
                }
            }
            return rule == null;
        } catch (Exception e) {
            return false;
        }
    }
}

package com.belnonex.iflow.gui.javascript;

import java.io.IOException;
import java.io.Reader;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ast.AstRoot;

/**
 * Parses the scripts of the editors.
 */
public class JSParser {

	/**
	 * @return the parse tree of the script
	 * @throws org.mozilla.javascript.EvaluatorException on a syntax error
	 */
	public static AstRoot getParseTree(Reader script, String sourceName) throws IOException {
		CompilerEnvirons env = new CompilerEnvirons();
		env.setRecordingComments(true);
		return new Parser(env).parse(script, sourceName, 1);
	}
}

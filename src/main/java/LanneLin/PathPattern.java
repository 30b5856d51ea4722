package LanneLin;

/**
 * PathPattern class is a matching rule for XML trees.
 */
class PathPattern {

	// instance variables
	private TextBuffer leftSegment =
		new TextBuffer();
	private TextBuffer rightSegment =
		new TextBuffer();
	private TextBuffer prefixPath =
		new TextBuffer();
	/**
	 * -1 means no depth. Only values above 0 are kept.
	 */
	private int depth;

	// statics
	private final static String PATH_SEP = ":";

	// constructor
	public PathPattern() { reset(); }

	//////////////////////////////////////
	//////// PUBLIC METHODS //////////////
	//////////////////////////////////////

	/**
	 * Resets this object to contain no path information.
	 */
	public void reset() {
		depth = -1;
		leftSegment.clear();
		rightSegment.clear();
		prefixPath.clear();
	}

	/**
	 * Sets the range of this instance. For internal use only.
	 */
	private void setRange(TextBuffer str, int start, int end) {
		str.keepRange(start, end);
	}

	/**
	 * Truncates the buffer of this instance. For internal use only.
	 */
	private void truncate(TextBuffer str, int off) {
		str.dropFirst(off);
	}

	/**
	 * Parses a matching expression.
	 */
	public int parse(String expression) {
		// Returns 0 on success and 1 if the expression is malformed. Accepted forms are
		// "@att=value", a bare prefix like "a:b", "a:b[@att=value]" and "a:b[n]" with n above 0.
		// For example, "a:b[@id='x']" gives prefix "a:b", left "id" and right "x".
		int result;

		// clear my data
		reset();

		// create a string object from passed expression
		TextBuffer strExpr = new TextBuffer();
		strExpr.setText(expression);

		// check for path prefix expression
		// (i.e. elem1:elem2:elem3[([@att="value"]|n)])
		if (strExpr.startsWith("@")) { // no path prefix, parse for left/right expressions
			result = parseSegments(strExpr.getText());
		} else { // has a path prefix

			// get left and right bracket locations
			int lbpos
					= strExpr.indexOf("[");
			// Only the first '[' and the first ']' are used. A lone bracket, or ']' before '[', is
			// malformed.
			int rbpos
					= strExpr.indexOf("]");

			// make sure brackets are paired
			if (lbpos < 0 || rbpos <= lbpos) {
				// no pair, check for case of no brackets at all
				if (lbpos < 0 && rbpos < 0) {
					// no brackets exist - path prefix expression
					prefixPath.setText(expression);
					prefixPath.trim();
					result = 0;
				} else {
					// there is a malformed expression
					result = 1;
				}
			} else {
				TextBuffer inputStr = new TextBuffer();

				// extract path prefix expression (i.e. elem1:elem2:elem3)
				prefixPath.setText(expression);
				setRange(prefixPath, 0, lbpos);
				prefixPath.trim();

				// extract expression between brackets (i.e. @ato="value" or n)
				inputStr.setText(expression);
				setRange(inputStr, lbpos + 1, rbpos);
				inputStr.trim();

				// truncate expression to include only data after bracket
				truncate(strExpr, rbpos + 1);
				strExpr.trim();
				// Any text after ']' makes the expression malformed and clears the prefix.
				if (strExpr.length() > 0) {
					// data after bracket - bad format, path prefix not allowed
					prefixPath.clear();
					result = 1;
				} else {
					// check for left/right expression or integer (n) for depth
					if (inputStr.startsWith("@")) { // parse for left/right expressions
						// If the bracket content fails to parse, the prefix stays set and 1 is
						// returned.
						result = parseSegments(inputStr.getText());
					} else { // parse for integer (n) depth
						result = parseDepth(inputStr.getText());
					}
				}
			}
		}
		return (result);
	}

	/**
	 * Returns the "has depth" flag.
	 * @return <code>true</code> if this instance
	 *         has depth enabled, <code>false</code>
	 *         otherwise.
	 */
	public boolean hasDepth() {
		return (depth > 0);
	}

	/**
	 * Returns the "has both segments" flag.
	 * @return <code>true</code> if this instance has
	 *         both left and right segments,
	 *         <code>false</code> otherwise.
	 */
	public boolean hasBothSegments() {
		return (leftSegment.length() > 0 &&
				rightSegment.length() > 0);
	}

	/**
	 * Returns the "has prefix" flag.
	 * @return <code>true</code> if this instance has
	 *         a path prefix, <code>false</code>
	 *         otherwise.
	 */
	public boolean hasPrefix() {
		return (prefixPath.length() > 0);
	}

	/**
	 * Returns the path prefix of this instance.
	 * The format is (i.e. elem1:elem2:elem3).
	 * @return The path prefix.
	 */
	public String getPrefix() {
		return prefixPath.getText();
	}

	/**
	 * Gets the matching rule depth.
	 * @return The depth.
	 */
	public int getDepth() {
		return (depth);
	}

	/**
	 * Checks whether the element has the attribute
	 * named by the left segment with the value of
	 * the right segment.
	 * @param elem root XML element
	 * @return result of search
	 */
	public boolean matches(XmlElement elem) {
		TextBuffer value
		= new TextBuffer();

		// A missing attribute never matches.
		return elem.getAttribute(leftSegment.getText(),
				value) && value.textEquals(rightSegment.getText());
	}

	/**
	 * Does a reference search on an XML tree.
	 * Returns true if the element path equals the
	 * prefix path or ends with it.
	 * @param elem XML element to check
	 * @return result of search
	 */
	public boolean isInside(XmlElement elem) {
		TextBuffer xmlQName;

		// if paths equal return true
		if (prefixPath.equals(elem.getPath()))
			return true;

		// create a copy of the element path
		xmlQName = new TextBuffer();
		// Matches when the path equals the prefix or ends with ':' plus the prefix. The separator
		// stops prefix "b" from matching "r:ab". For example, "r:a:b" with prefix "a:b" matches.
		xmlQName.append(elem.getPath());

		// create a copy of the prefix path
		// w/ a leading delimiter
		TextBuffer search
		= new TextBuffer();
		search.append(PATH_SEP);
		search.append(prefixPath.getText());

		// if the search string is not shorter than
		// the element path return false
		if (search.length() >=
				xmlQName.length())
			return false;

		// return result of path search
		return xmlQName.endsWith(search.getText());
	}

	/**
	 * Parses a string to find left and right expression.
	 * Returns 0 if an expression is found and 1 if
	 * no expression is found.
	 * @param str A string to parse
	 * @return 0 if an expression is found
	 * and 1 if no expression is found.
	 */

	private int parseSegments(String str) {
		int pos;

		TextBuffer s
		= new TextBuffer();
		s.setText(str);
		if (s.startsWith("@")) { // left/right expression has an @ symbol
			pos = s.indexOfChar('=');
			// Needs an '=' after the '@'. Text before it, without the '@', is the attribute name,
			// and text after it is the value.
			if (pos > 0) {
				leftSegment.setText(s.getText());
				rightSegment.setText(s.getText());
				setRange(leftSegment, 1, pos);
				truncate(rightSegment, pos + 1);
				leftSegment.trim();
				rightSegment.trim();

				// Quotes are stripped only when both ends carry the same kind, so 'x" is kept as
				// is.
				if (rightSegment.startsWith("\"") &&
						rightSegment.endsWith("\"")) {
					rightSegment.stripQuotes('"');
				} else if (rightSegment.startsWith("'") &&
						rightSegment.endsWith("'")) {
					rightSegment.stripQuotes('\'');
				}

				return 0;
			}
		}

		// On failure both segments are cleared.
		leftSegment.clear();
		rightSegment.clear();

		return (1);
	}

	/**
	 * Parses a string to find an integer.
	 * Returns 0 if an expression is found and 1 if
	 * no expression is found.
	 * @return 0 if an expression is found
	 * and 1 if no expression is found.
	 */
	private int parseDepth(String str) {
		TextBuffer s
		= new TextBuffer();
		s.setText(str);

		// "3" gives depth 3. Zero, a negative number or non-numeric text sets -1 and returns 1.
		depth = s.toInt();

		if (depth > 0) {
			return 0;
		} else {
			depth = -1;
			return 1;
		}
	}
}

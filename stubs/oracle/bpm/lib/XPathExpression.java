// Stand-in for the host application's type oracle.bpm.lib.XPathExpression.
package oracle.bpm.lib;

import oracle.bpm.lang.FormatException;

/**
 * The text of an XPath expression.
 */
public final class XPathExpression {

    private final String expressionValue;

    public XPathExpression(String expressionValue) {
        this.expressionValue = expressionValue;
    }

    public String getExpressionValue() {
        return expressionValue;
    }

    /**
     * Returns the value of an XPath string literal, such as {@code PT2H} for {@code 'PT2H'}.
     */
    public static String fromXPathLiteral(String literal) throws FormatException {
        String text = literal.trim();
        char quote = text.isEmpty() ? ' ' : text.charAt(0);
        if (text.length() < 2 || (quote != '\'' && quote != '"') || text.charAt(text.length() - 1) != quote) {
            throw new FormatException("Not an XPath string literal: " + literal);
        }
        return text.substring(1, text.length() - 1);
    }
}

package com.hihonor.detectrepair.commonbase.utils;

import android.text.TextUtils;

import com.hihonor.detectrepair.commonlibrary.Log;
import com.hihonor.detectrepair.commonlibrary.utils.BigDecimalUtils;

import java.util.Stack;

/**
 * Evaluates infix arithmetic with + - * / using a value stack and an operator stack. Results come
 * back as Double strings, e.g. "1+2*3" gives "7.0".
 */
public class NodeRuleCalculateUtils {
    private static final String TAG = "NodeRuleCalculateUtils";

    private static final int LEFT_FOUR_DECIMAL = 4;

    private static final char MULTI_OPERATOR = '*';

    private static final char DIV_OPERATOR = '/';

    private static final char ADD_OPERATOR = '+';

    private static final char SUB_OPERATOR = '-';

    private static final char LEFT_PARENTHESIS = '(';

    private static final char RIGHT_PARENTHESIS = ')';

    private static final String BLANK_SPACE = " ";

    private static final String ALL_OPERATOR = "+- */";

    private static final String EMPTY_STRING = "";

    private static final int INDEX_FIRST = 0;

    private static final int PRIORITY_ORDER_DIFF = 2;

    private NodeRuleCalculateUtils() {
    }

    /**
     * Calculate the current string value.
     * Values and operators are kept in two stacks and evaluated by priority.
     *
     * @param str str
     * @return the returned object type is an empty character or an single value.
     */
    public static String calculate(String str) {
        if (TextUtils.isEmpty(str)) {
            return EMPTY_STRING;
        }
        Stack<Double> valueStack = new Stack<>();
        Stack<Character> operatorStack = new Stack<>();

        /*
         * The string passed in needs to be separated from this method.
         * Add spaces before and after each operator to separate the
         * strings to facilitate data analysis.
         */
        String[] newStr = formatInput(str);

        try {
            for (String st : newStr) {
                // Runs of spaces, from the input or from formatInput, split into empty tokens,
                // which are skipped.
                if (TextUtils.isEmpty(st)) {
                    continue;
                }

                /*
                 * The supported operator set is implemented
                 * through the isLegalOperator() method.
                 */
                if (st.length() == 1 && isLegalOperator(st.charAt(INDEX_FIRST))) {
                    runLegalOperator(valueStack, operatorStack, st);
                } else {
                    // Only the first character is examined, and formatInput spaces out operators
                    // and parentheses. So "(" and ")" always arrive as separate space-delimited
                    // tokens.
                    if (st.charAt(INDEX_FIRST) == LEFT_PARENTHESIS) {
                        operatorStack.push(LEFT_PARENTHESIS);
                    } else if (st.charAt(INDEX_FIRST) == RIGHT_PARENTHESIS) {
                        runParenthesis(valueStack, operatorStack);
                    } else {
                        double data = Double.parseDouble(st);
                        valueStack.push(data);
                    }
                }
            }
        } catch (NumberFormatException e) {
            // A bad number ends the scan here, and the expression yields an empty result.
            Log.e(TAG, "NumberFormatException");
            return EMPTY_STRING;
        }
        // Continue the operation until all operators in the operator stack are fetched.
        while (!operatorStack.isEmpty()) {
            compute(valueStack, operatorStack);
        }

        // Only the final result left on the value stack is returned.
        if (valueStack.isEmpty()) {
            return EMPTY_STRING;
        }
        return valueStack.pop().toString();
    }

    private static void runParenthesis(Stack<Double> valueStack, Stack<Character> operatorStack) {
        // Expects a matching "(" on the stack. Without one, peek throws EmptyStackException, which
        // calculate does not catch.
        while (operatorStack.peek() != LEFT_PARENTHESIS) {
            compute(valueStack, operatorStack);
        }
        /*
         * When the next operator is left parenthesis,
         * pop up the left parenthesis.
         */
        operatorStack.pop();
    }

    private static void runLegalOperator(Stack<Double> valueStack, Stack<Character> operatorStack,
        String st) {
        // Pops while the top operator binds at least as tightly, which keeps equal priorities left
        // to right: "8-3-2" reduces 8-3 first.
        while (!operatorStack.isEmpty() && priorityIsBiggerOrTheSame(
            EMPTY_STRING + operatorStack.peek(), st)) {
            compute(valueStack, operatorStack);
        }
        operatorStack.push(st.charAt(INDEX_FIRST));
    }

    private static void compute(Stack<Double> valueStack, Stack<Character> operatorStack) {
        // The right operand is on top, so this pop order keeps num1 - num2 and num1 / num2 in
        // written order. Every operator is binary; formatInput keeps a sign such as "-3" with its
        // number.
        double num2 = valueStack.pop();
        double num1 = valueStack.pop();
        switch (operatorStack.pop()) {
            case ADD_OPERATOR:
                valueStack.push(BigDecimalUtils.addBigDecimal(num1, num2));
                break;
            case SUB_OPERATOR:
                valueStack.push(BigDecimalUtils.subtractBigDecimal(num1, num2));
                break;
            case MULTI_OPERATOR:
                valueStack.push(BigDecimalUtils.multiplyBigDecimal(num1, num2));
                break;
            case DIV_OPERATOR:
                // Quotients get LEFT_FOUR_DECIMAL as the scale argument.
                valueStack.push(BigDecimalUtils.divideBigDecimal(num1, num2, LEFT_FOUR_DECIMAL));
                break;
            default:
                break;
        }
    }

    private static String[] formatInput(String str) {
        int len = str.length();
        String newStrTmp = EMPTY_STRING;
        for (int j = 0; j < len; j++) {
            char ch = str.charAt(j);
            // A "-" at the start or after an operator or "(" is the sign of the number after it,
            // so "-3" and "2*-3" keep "-3" as one value.
            String before = newStrTmp.trim();
            boolean isSign = ch == SUB_OPERATOR && (before.isEmpty()
                || isLegalOperator(before.charAt(before.length() - 1))
                || before.charAt(before.length() - 1) == LEFT_PARENTHESIS);
            if (!isSign && (isLegalOperator(ch) || ch == LEFT_PARENTHESIS || ch == RIGHT_PARENTHESIS)) {
                // Example: "1+2" becomes "1 + 2" and then splits into "1", "+", "2".
                newStrTmp = newStrTmp + BLANK_SPACE + ch + BLANK_SPACE;
            } else {
                newStrTmp = newStrTmp + ch;
            }
        }
        return newStrTmp.split(BLANK_SPACE);
    }

    private static boolean priorityIsBiggerOrTheSame(String str1, String str2) {
        // A "(" on the stack is not in ALL_OPERATOR, so this returns false, which stops the
        // popping loop at the parenthesis.
        if (!ALL_OPERATOR.contains(str1) || !ALL_OPERATOR.contains(str2)) {
            Log.e(TAG, "parameter is invalid.");
            return false;
        }
        // "+-" and "*/" sit in separate groups of ALL_OPERATOR, so a lower group is at least two positions away.
        int sub = ALL_OPERATOR.indexOf(str1) - ALL_OPERATOR.indexOf(str2);
        // Indexes are + 0, - 1, * 3, / 4. Top "+" against "*" gives 0-3 = -3, false, so "*" is
        // pushed; top "-" against "+" gives 1; top "+" against "-" gives -1, both true.
        return sub > -PRIORITY_ORDER_DIFF;
    }

    private static boolean isLegalOperator(char st) {
        char[] supportOperator = {ADD_OPERATOR, SUB_OPERATOR, MULTI_OPERATOR, DIV_OPERATOR};
        for (char ch : supportOperator) {
            if (ch == st) {
                return true;
            }
        }
        return false;
    }
}

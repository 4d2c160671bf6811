/*
 * Converts a positive int to a Roman numeral by greedy subtraction over a fixed table of values
 * and their symbols.
 */
package unnamed;

public final class RomanNumeral {

    // values of 4000 and above are rendered as a single 'X'; non-positive values give ""
    public static String toRoman(int i) {
        StringBuffer stringbuffer = new StringBuffer(10);
        if(i > 0)
        {
            if(i < 4000)
            {
                int j = i;
                for(int k = 0; k < numerals.length; k++)
                {
                    RomanNumeral romannumeral = numerals[k];
                    // Each symbol is appended as many times as its value still fits. For 1994 this
                    // gives M (994 left), CM (94 left), XC (4 left) and IV, so the result is
                    // MCMXCIV. This works only while the table stays in descending order.
                    for(; j >= romannumeral.value; j -= romannumeral.value)
                        stringbuffer.append(romannumeral.symbol);

                }

            } else
            {
                stringbuffer.append('X');
            }
        }
        return stringbuffer.toString();
    }

    private RomanNumeral(int i, String s) {
        value = i;
        symbol = s;
    }

    private final int value;
    private final String symbol;
    private static final RomanNumeral numerals[] = {
        new RomanNumeral(1000, "M"), new RomanNumeral(900, "CM"), new RomanNumeral(500, "D"), new RomanNumeral(400, "CD"), new RomanNumeral(100, "C"), new RomanNumeral(90, "XC"), new RomanNumeral(50, "L"), new RomanNumeral(40, "XL"), new RomanNumeral(10, "X"), new RomanNumeral(9, "IX"),
        new RomanNumeral(5, "V"), new RomanNumeral(4, "IV"), new RomanNumeral(1, "I")
    };
}

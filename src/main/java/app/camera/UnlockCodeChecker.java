/*
 * Derives two numeric codes from a decimal seed string in the constructor, using 13 rounds that
 * swap the seed's two halves and mix them with digit-wise arithmetic that drops carries. Results
 * are read through getFirstHalfCode, getUnlockCode and isUnlocked; addDigits, multiplyDigits and
 * subtractDigits work one decimal digit at a time through power.
 */
package app.camera;

import java.util.Vector;

public class UnlockCodeChecker {
    private String firstHalfCode = null;
    private String unlockCode = null;
    /**
     * Becomes true once verify finishes, whatever the codes are; a seed that fails to parse leaves
     * it false and both codes null.
     */
    boolean unlocked = false;
        
    public UnlockCodeChecker( String seed ) {
        unlocked = false;
        verify(seed);
    }
    private void verify( String seed) {
        /// calculate the length of first half of the seed
        int k = seed.length() >>> 1;

        long lhs, rhs;
        
        try {
            // Split the seed into two equal length halves
            lhs = Long.parseLong(seed.substring(0,k));  // Substring(beginIndex, endIndex)    
            rhs = Long.parseLong(seed.substring(seed.length()-k, seed.length()));
                
            for (int i = 0; i < 13; i++) {
                long l2 = rhs;
                // Each round, the new right half is the old left minus the right cubed plus a
                // fixed constant, truncated to k digits, all carry-less; the old right becomes the
                // new left.
                long r2 = subtractDigits(lhs, addDigits(multiplyDigits(multiplyDigits(rhs, rhs), rhs),9451392387l) % power(10l,k));
                lhs = l2;
                rhs = r2;
            }
                                     
            firstHalfCode = "" + lhs;
            TextLayout.log("HGO: RHS: " + rhs);
            
            // The final right half padded to five digits, or empty if it has more than five.
            unlockCode = padToFive(Long.toString(rhs));
            TextLayout.log("HGO: oldUnlockCode: " + unlockCode);
            unlocked = true;
                                             
        } catch (NumberFormatException e ) {
            /// *** Invalid Seed ***
        }
    }
    private String padToFive(String s) {
        if ( s.length() == 5 ) {
            return s;
        }
        if ( s.length() > 5 ) return "";

        while (s.length() < 5) {
            s = "0" + s;
        }
        return s;
    }
    private long multiplyDigits(long a, long b) {
        Vector results = new Vector(16);
        // Each digit of b multiplies every digit of a, keeping only the units digit of each
        // product; rows are shifted and combined with addDigits. Example: 12 x 3 gives 36, but 7 x
        // 8 gives 6.
        for (int k = 0; k < Long.toString(b).length(); k++) {
            int bPart = (int)(b/power(10l,k))%10;
            long rPart = 0;
            for (int l = 0; l < Long.toString(a).length(); l++) {
                int aPart = (int)(a/power(10l,l))%10;
                long resultPart = bPart * aPart;
                resultPart = resultPart % 10;
                resultPart = resultPart * power(10l,l);
                rPart = rPart + resultPart;
            }
            results.addElement(new Long(rPart*power(10l,k)));
        }
        
        long mult = 0l;
        for (int i = 0; i < results.size(); i++) {
            Long s = (Long)results.elementAt(i);
            mult = addDigits(mult,s.longValue());
        }
        
        return mult;
    }
    public long addDigits(long a, long b) {
        // Digit-wise addition without carries, over the digits of the larger operand
        long sum = 0l;
        // Iterates over the digits of the larger value, each result digit being the two digits'
        // sum mod 10. Example: 58 and 67 give 15.
        if ( a < b ) {
            for (int k = 0; k < Long.toString(b).length(); k++) {
                long sumPiece = (a/power(10l,k))+(b/power(10l,k));
                sumPiece = sumPiece % 10l;
                sumPiece = sumPiece * power(10l,k);
                sum += sumPiece;
            }
            
        } else {
            for (int k = 0; k < Long.toString(a).length(); k++) {
                long sumPiece = (a/power(10l,k))+(b/power(10l,k));
                sumPiece = sumPiece % 10l;
                sumPiece = sumPiece * power(10l,k);
                sum += sumPiece;
            }
        }
        return sum;
    }
    private long subtractDigits(long a, long b) {
        long dif = 0;
        
        String bb = Long.toString(b);
        
        if (Long.toString(a).length() > bb.length()) {
            // Each of b's digit positions gets a's digit plus 10 minus b's digit, mod 10; when a
            // is longer its remaining upper digits are kept. Example: 123 and 45 give 188, and 5
            // and 17 give 98.
            for (int k = 0; k < bb.length(); k++) {
                long difPiece = (a/power(10l,k))%10l;
                difPiece += 10l;
                difPiece -= (b/power(10l,k))%10l;
                difPiece = difPiece % 10l;
                difPiece *= power(10l,k);
                dif += difPiece;
            }
            dif += ((a/power(10l,bb.length())%Long.MAX_VALUE)*power(10l,bb.length()));
        } else {
            for (int k = 0; k < bb.length(); k++) {
                long difPiece = (a/power(10l,k))%10l;
                difPiece += 10l;
                difPiece -= (b/power(10l,k))%10l;
                difPiece = difPiece % 10l;
                difPiece *= power(10l,k);
                dif += difPiece;
            }
        }
        return dif;
    }

    /**
     * Repeated multiplication; an exponent of 0 gives 1.
     */
    private long power(long x, int i) {
        if (i == 0) return 1l;
        if (i == 1) return x;
        long p = x;

        for (int i_p = 0; i_p < i-1; i_p++) {
            p = p*x;
        }
        return p;
    }
    public String getFirstHalfCode() {
        return firstHalfCode;
    }

    public String getUnlockCode() {
        return unlockCode;
    }

    public boolean isUnlocked() {
        return unlocked;
    }
}

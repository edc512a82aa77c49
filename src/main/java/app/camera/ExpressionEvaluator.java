/*
 * Runs a small space-separated postfix program once per character of a key, each run seeing the
 * character, its index and the previous run's result, then turns the last result into a five-digit
 * string. All state is local to evaluate, so calls don't affect each other.
 */
package app.camera;

public class ExpressionEvaluator {
    /**
     * Example: key "AB" with code "key c +" gives 0+65=65 for 'A', then 65+66=131 for 'B',
     * returned as "00131". An empty key skips the loop and returns "00000".
     */
    public static String evaluate(String key, String code ) {
        int stack[] = new int[100];
        int sp = 0;
        
        // Keys over ten characters are cut to their first five and last five, so there are at most
        // ten runs.
        if ( key.length() > 10 ) {
            key = key.substring(0,5) + key.substring(key.length()-5);
        }
        
        int c;
        int key1 = 0;
        for (int i = 0; i < key.length(); i++) {
            c = key.charAt(i);
            String program;
            // The program is reparsed from code for every character; the appended space lets the
            // last word end like the others. Two spaces in a row yield an empty word, which fails
            // parsing below and returns "0".
            program = code.trim() + " ";
            
            int pos;
            pos = program.indexOf(" ");
            if ( pos < 0 ) {
                pos = program.length();
            }
            while (program.length() > 0) {
                String word = program.substring(0,pos);
                program = program.substring(pos+1);
    		    // Binary operators pop the top as a and the next as b and compute a op b, so "5 3
    		    // -" gives 3-5 = -2, not 2. A zero b in / or % throws ArithmeticException, which
    		    // nothing here catches.
    		    if (",+,-,*,/,%,^,==,!=,>=,<=,&&,||,&,|,<<,>>,".indexOf("," + word + ",") >= 0) {
                    //Process an operator; the top of the stack is the left operand
                    int a,b,o;
                    sp--; a=stack[sp];
                    sp--; b=stack[sp];
                    o = 0;
                    if ( word.equals("+") ) { o = a+b; }
                    else if ( word.equals("-") ) { o = a-b; }
                    else if ( word.equals("*") ) { o = a*b; }
                    else if ( word.equals("/") ) { o = a/b; }
                    else if ( word.equals("%") ) { o = a%b; }
                    else if ( word.equals("==") ) { o = (a==b)?1:0; }
                    else if ( word.equals("!=") ) { o = (a!=b)?1:0; }
                    else if ( word.equals(">=") ) { o = (a>=b)?1:0; }
                    else if ( word.equals("<=") ) { o = (a<=b)?1:0; }
                    else if ( word.equals("&&") ) { o = (a!=0&&b!=0)?1:0; }
                    else if ( word.equals("||") ) { o = (a==0&&b==0)?0:1; }
                    else if ( word.equals("&") ) { o = a&b; }
                    else if ( word.equals("|") ) { o = a|b; }
                    else if ( word.equals("<<") ) { o = a<<b; }
                    else if ( word.equals(">>") ) { o = a>>b; }
                    stack[sp++] = o;
    		    } else if (",!,~,".indexOf("," + word + ",") >= 0) {
                    //Process single argument operators
                    int a; int o;
                    sp--; a=stack[sp];
                    o = 0;
                    if ( word.equals("!") ) { o = a==0?1:0; }
                    else if ( word.equals("~") ) { o = ~a; }
                    stack[sp++] = o;
                } else if ( word.equals("i")) {
                    stack[sp++] = i;
                } else if ( word.equals("c")) {
                    stack[sp++] = c;
                } else if ( word.equals("key")) {
                    stack[sp++] = key1;
                } else {
                    // Any word that isn't an operator, i, c or key must be a decimal int;
                    // otherwise the whole evaluation returns "0".
                    try {
                        stack[sp++] = Integer.parseInt(word);
                    } catch (Exception le) {
                        return "0";
                    }
                }
                pos = program.indexOf(" ");
                if ( pos < 0 ) {
                    pos = program.length();
                }
            }
            
            // The value left on top becomes key for the next character. A program with nothing to
            // pop, or one pushing more than 100 values, throws ArrayIndexOutOfBoundsException.
            sp--;
            key1 = stack[sp];
        }
        
        
        // Only the low 16 bits are kept, so the value lies between 0 and 65535 and fits five
        // digits; e.g. 70000 & 0xFFFF = 4464 gives "04464".
        String k = ""+(key1 & 0xFFFF);
        while ( k.length() < 5 ) {
            k = "0" + k;
        }
        
        return k;
    }
}

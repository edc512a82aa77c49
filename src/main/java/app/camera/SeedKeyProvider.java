/*
 * Returns the five-digit string ExpressionEvaluator computes from a fixed key and program.
 */
package app.camera;

public class SeedKeyProvider {
    public static String getSeedKey() {
        return ExpressionEvaluator.evaluate("23EAF29D", "i 0 == 5372 * key + 271 * c + 8 *");
    }
}

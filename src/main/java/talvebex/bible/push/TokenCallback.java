/*
 * Receives the push server's reply text, or null when registration fails.
 */
package talvebex.bible.push;

interface TokenCallback {
  void onResult(String response);
}

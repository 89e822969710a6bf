// A stand-in for the database vendor's JDBC driver, written for this project: it hands on to H2.
package oracle.jdbc.driver;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CONTAINS and SCORE of the text index, registered with H2 by the driver, for the name queries
 * NDATA(column, name): a name scores how close it is to the column value, 0 to 100.
 */
public class OracleTextFunctions {
  private static final Pattern NDATA = Pattern.compile("(?is)\\s*NDATA\\s*\\([^,]*,(.*)\\)\\s*");

  /** The last CONTAINS score of each label; H2 runs a query on its caller's thread. */
  private static final ThreadLocal<Map<Integer, Integer>> scores = ThreadLocal.withInitial(HashMap::new);

  /** CONTAINS(text, query, label): the score of text for the query, 0 for no match. */
  public static int contains(String text, String query, int label) {
    Matcher m = NDATA.matcher(query);
    int score = text != null && m.matches() ? similarity(normalize(text), normalize(m.group(1))) : 0;
    scores.get().put(label, score);
    return score;
  }

  /** SCORE(label): the score of the same row's CONTAINS with that label. */
  public static int score(int label) {
    return scores.get().getOrDefault(label, 0);
  }

  /** Lower case without accents, words split by single spaces. */
  private static String normalize(String s) {
    s = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    return s.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
  }

  /** 100 less the edit distance in percent of the longer name. */
  private static int similarity(String a, String b) {
    int[] d = new int[b.length() + 1];
    for (int j = 0; j <= b.length(); j++)
      d[j] = j;
    for (int i = 1; i <= a.length(); i++) {
      int diagonal = d[0];
      d[0] = i;
      for (int j = 1; j <= b.length(); j++) {
        int above = d[j];
        d[j] = Math.min(Math.min(d[j] + 1, d[j - 1] + 1),
                        diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
        diagonal = above;
      }
    }
    int longer = Math.max(a.length(), b.length());
    return longer == 0 ? 0 : 100 - 100 * d[b.length()] / longer;
  }
}

import Upstream.Ranking.RankingInitializer;

/**
 * Shows the structures of an SD file ranked by a log Kow rank file ("<code> <value> <text>", one
 * line per entry):  RankingExample <sd file> <rank file>
 */
public class RankingExample {
  public static void main(String[] args) {
    RankingInitializer ranking = new RankingInitializer();
    System.out.println("Ranking methods: " + ranking.getMethods());
    ranking.showRes(null, args[0], args[1], '0');
  }
}

// Stand-in for the game service's leaderboard and its sign-in, which are not rebuilt here: the
// player counts as signed in, and the score last posted is kept in memory instead of on a server.
package games;

public class Leaderboard {
	private static long score;

	public static boolean isSignedIn() {
		return true;
	}

	public static void submitScore(long score) {
		Leaderboard.score = score;
	}

	public static long getScore() {
		return score;
	}
}

/*
 * Holds shared AWT strokes for solid, dotted and dashed lines, plus ten 2-pixel dashed strokes
 * whose dash phase steps by one. moveDash advances a shared phase and updates one mutable Pair in
 * place, keeping its two strokes five phase steps apart. getMovingDashStrokes returns that same
 * Pair, so callers see every update. Callers are expected to call moveDash on a timer, with
 * getDashUpdateMillis giving 100 ms.
 */
package net.lanmerex.utilities;

import java.awt.BasicStroke;
import java.awt.Stroke;

public class Strokes {
	public static float[] dashFloats = new float[] { 10, 3 };
	public static float[] dottedFloats = new float[] { 2, 3 };
	public static Stroke stroke1 = new BasicStroke(1f);
	public static Stroke stroke2 = new BasicStroke(2f);
	public static Stroke stroke5 = new BasicStroke(5f);
	public static Stroke dottedStroke1 = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, dottedFloats, 1);
	public static Stroke dottedStroke2 = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, dottedFloats, 1);
	public static Stroke dashedStroke1 = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, dashFloats, 1);
	public static Stroke dashedStroke2 = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, dashFloats, 1);

	/**
	 * The index equals the dash phase; with a 5-on, 5-off pattern of period 10, phases 0 to 9
	 * cover one full cycle.
	 */
	private static final Stroke[] movingDash = new Stroke[10];
	static {
		final float[] pattern = new float[] { 5.0f, 5.0f };
		movingDash[0] = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, pattern, 0);
		movingDash[1] = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, pattern, 1);
		movingDash[2] = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, pattern, 2);
		movingDash[3] = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, pattern, 3);
		movingDash[4] = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, pattern, 4);
		movingDash[5] = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, pattern, 5);
		movingDash[6] = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, pattern, 6);
		movingDash[7] = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, pattern, 7);
		movingDash[8] = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, pattern, 8);
		movingDash[9] = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, pattern, 9);
	}

	/**
	 * moveDash changes this Pair's fields instead of replacing it, so a reference fetched once
	 * keeps following the animation.
	 */
	private static Pair<Stroke, Stroke> currentStrokes = new Pair<Stroke, Stroke>(movingDash[0], movingDash[5]);
	private static int phase = 0;

	public static int getDashUpdateMillis() {
		return 100;
	}

	// Must be called periodically to make dashed lines seem to move.
	public static void moveDash() {
		phase++;
		// Wraps the phase into 0..9 so it stays a valid movingDash index; after 9 it goes back to
		// 0.
		phase %= 10;
		// An offset of 5 is half the pattern period, so the second stroke's dashes fall in the
		// first's gaps; for example phase 3 pairs with 8, and 7 pairs with 2.
		final int op = (phase + 5) % 10;
		currentStrokes.first = movingDash[phase];
		currentStrokes.second = movingDash[op];
	}

	public static Pair<Stroke, Stroke> getMovingDashStrokes() {
		return currentStrokes;
	}

}

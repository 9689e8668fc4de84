package net.lanmerex.utilities;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icelib.main.ILinePaintable;

/**
 * 数学计算共通方法クラス
 */
public class MathUtilities {

	/**
	 * Point3f同士の足し算
	 * 
	 * @param p1 1つ目のPoint3f。
	 * @param p2 2つ目のPoint3f。
	 * @return 足したPoint3fを返す。
	 */
	public static Point3f getPoint3fAdd(Point3f p1, Point3f p2) {
		// A new point is built, so neither input is changed.
		Point3f res = new Point3f(0, 0, 0);
		res.x = p1.x + p2.x;
		res.y = p1.y + p2.y;
		res.z = p1.z + p2.z;
		return res;
	}

	/**
	 * Point3f同士の引き算
	 * 
	 * @param p1 1つ目のPoint3f。
	 * @param p2 2つ目のPoint3f。
	 * @return 引いたPoint3fを返す。
	 */
	public static Point3f getPoint3fSubtract(Point3f p1, Point3f p2) {
		Point3f res = new Point3f(0, 0, 0);
		res.x = p1.x - p2.x;
		res.y = p1.y - p2.y;
		res.z = p1.z - p2.z;
		return res;
	}

	/**
	 * Point3f同士の割り算。呼び出し主に結果を保存する。
	 * 
	 * @param p1 Point3f。
	 * @param p2 もう1つのPoint3f。
	 */
	public static void point3fDivide(Point3f p1, Point3f p2) {
		// p1 holds the result. A zero component in p2 gives infinity or NaN by float rules, with
		// no exception.
		p1.x /= p2.x;
		p1.y /= p2.y;
		p1.z /= p2.z;
	}

	/**
	 * Point3f同士の掛け算。呼び出し主に結果を保存する。
	 * 
	 * @param p1 Point3f。
	 * @param p2 もう1つのPoint3f。
	 */
	public static void point3fMultiply(Point3f p1, Point3f p2) {
		p1.x *= p2.x;
		p1.y *= p2.y;
		p1.z *= p2.z;
	}

	/**
	 * Point3f同士の足し算。呼び出し主に結果を保存し、戻り値とする。
	 * 
	 * @param src Point3f。
	 * @param p2 もう1つのPoint3f。
	 * @return 計算後のPoint3f。
	 */
	public static Point3f point3fAdd(Point3f src, Point3f p2) {
		// Returns src itself, already changed, not a new point.
		src.x += p2.x;
		src.y += p2.y;
		src.z += p2.z;
		return src;
	}

	/**
	 * Point3f同士の引き算。呼び出し主に結果を保存する。
	 * 
	 * @param src Point3f。
	 * @param p2 もう1つのPoint3f。
	 */
	public static void point3fSubtract(Point3f src, Point3f p2) {
		src.x -= p2.x;
		src.y -= p2.y;
		src.z -= p2.z;
	}

	/**
	 * 交点を取得する。
	 * 
	 * @param wall1 壁。
	 * @param wall2 もう1つの壁。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPoint(ILinePaintable wall1, ILinePaintable wall2) {
		return getIntersectionPoint(wall1.getStartPoint3f(), wall1.getEndPoint3f(), wall2.getStartPoint3f(), wall2.getEndPoint3f());
	}

	/**
	 * 交点を取得する。
	 * 
	 * @param wall1 壁。
	 * @param wall2 もう1つの壁。
	 * @param isLengthening 延長するか。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPoint(ILinePaintable wall1, ILinePaintable wall2, boolean isLengthening) {
		return getIntersectionPoint(wall1.getStartPoint3f(), wall1.getEndPoint3f(), wall2.getStartPoint3f(), wall2.getEndPoint3f(), isLengthening);
	}

	/**
	 * 交点を取得する。
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPoint(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End) {
		return getIntersectionPoint(p1Start, p1End, p2Start, p2End, false);
	}

	/**
	 * 交点を取得する。
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPoint2D(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End) {
		// z is dropped first, so endpoints that differ only in z still count as the same point.
		return getIntersectionPoint(new Point3f(p1Start.x, p1Start.y, 0), new Point3f(p1End.x, p1End.y, 0), new Point3f(p2Start.x, p2Start.y, 0), new Point3f(p2End.x,
				p2End.y, 0));
	}

	/**
	 * 交点を取得する。
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getWallIntersectionPoint(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End) {
		return getIntersectionPoint(p1Start, p1End, p2Start, p2End, false);
	}

	/**
	 * ２つの線分の交点を取得する。（調整）
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @param isLengthening 延長するか。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPoint(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End, boolean isLengthening) {
		return getIntersectionPoint(p1Start, p1End, p2Start, p2End, isLengthening, 0.03f);
	}

	/**
	 * ２つの線分の交点を取得する。
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @param isLengthening 延長するか。
	 * @param tolerance tolerance。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPoint(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End, boolean isLengthening, float tolerance) {
		// Only x and y are used, so the result always has z = 0. The default tolerance 0.03 both
		// sets the zero-length test and the near-vertical test and widens the segment range
		// checks.
		double xi = 0, yi = 0;
		double x1 = p1Start.x;
		double y1 = p1Start.y;
		double x2 = p1End.x;
		double y2 = p1End.y;
		double x3 = p2Start.x;
		double y3 = p2Start.y;
		double x4 = p2End.x;
		double y4 = p2End.y;
		double a1, a2;
		boolean p1xSame = false;
		boolean p2xSame = false;

		Point3f p = new Point3f(0, 0, 0);

		// A segment whose ends lie within tolerance on every axis, z included, counts as zero
		// length and gives null before any slope is computed.
		if (MathUtilities.isSamePoint(p1Start, p1End, tolerance) || MathUtilities.isSamePoint(p2Start, p2End, tolerance)) {
			// 長さ0の辺
			return null;
		}
		// A line whose x span is within tolerance is taken as exactly vertical at x1, so no slope
		// is computed from a near-zero divisor.
		if (Math.abs(x2 - x1) > tolerance) {
			a1 = (float) ((y2 - y1) / (x2 - x1));
		} else {
			p1xSame = true;
			a1 = 0;
		}
		if (Math.abs(x4 - x3) > tolerance) {
			a2 = (float) ((y4 - y3) / (x4 - x3));
		} else {
			p2xSame = true;
			a2 = 0;
		}
		// For parallel or collinear lines a point is returned only when endpoints meet within
		// tolerance. p1Start is tested before p1End, and a new copy is returned.
		if ((p1xSame && p2xSame)
				|| (!(p1xSame || p2xSame) && MathUtilities.isSameFloat((float) (a2 - a1), 0.0f, 0.001f))) {
			/*
			 * 平行のチェックを行う
			 */
			if (MathUtilities.isSamePoint(p1Start, p2Start, tolerance) || MathUtilities.isSamePoint(p1Start, p2End, tolerance)) {
				return new Point3f(p1Start);

			}
			if (MathUtilities.isSamePoint(p1End, p2Start, tolerance) || MathUtilities.isSamePoint(p1End, p2End, tolerance)) {
				return new Point3f(p1End);
			}
			return null;
		} else if (p1xSame) {
			xi = x1;
			yi = a2 * xi + (y3 - a2 * x3);
		} else if (p2xSame) {
			xi = x3;
			yi = a1 * xi + (y1 - a1 * x1);
		} else {
			double c1 = y1 - a1 * x1;
			// a1 - a2 cannot be zero here, because equal slopes were handled as parallel above.
			xi = (y3 - a2 * x3 - c1) / (a1 - a2);
			yi = a1 * xi + c1;
		}
		p.x = (float) xi;
		p.y = (float) yi;
		// With isLengthening the crossing of the infinite lines is returned without any segment
		// range check.
		if (isLengthening) {
			return p;
		}
		double sX;
		double sY;

		if (p1xSame) {
			// Line 2 is not vertical here, so its x ratio is well defined. The sum of distances
			// from yi to y1 and y2 equals the length only inside that range. With y1=0, y2=10 and
			// tolerance 0.03, yi=10.01 passes (10.02-0.03=9.99) but yi=10.02 fails
			// (10.04-0.03=10.01), so overshoot up to tolerance/2 is accepted.
			sX = (xi - x3) / (x4 - x3);
			double delta = Math.abs(yi - y1) + Math.abs(yi - y2) - tolerance;// 多めに調整にする
			if ((0 <= sX) && (sX <= 1) && (delta <= Math.abs(y2 - y1))) {
				return p;
			}
		} else if (p2xSame) {
			sX = (xi - x1) / (x2 - x1);
			double delta = Math.abs(yi - y3) + Math.abs(yi - y4) - tolerance;
			if ((0 <= sX) && (sX <= 1) && (delta <= Math.abs(y4 - y3))) {
				return p;
			}
		} else {
			// Neither line is vertical here, so ratios on x alone place the point on each segment.
			sX = (xi - x1) / (x2 - x1);
			sY = (xi - x3) / (x4 - x3);

			if ((0 <= sX) && (sX <= 1) && (0 <= sY) && (sY <= 1)) {
				return p;
			}
		}

		// Fallback for crossings just past an end: the point is accepted if it lies within
		// tolerance of both segments.
		double d1 = Line2D.Float.ptSegDist(x1, y1, x2, y2, p.x, p.y);
		double d2 = Line2D.Float.ptSegDist(x3, y3, x4, y4, p.x, p.y);

		if ((d1 < tolerance) && (d2 < tolerance)) {
			return p;
		}
		return null;
	}

	/**
	 * ２つの線分の交点を取得する。（調整）
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @param isLengthening 延長するか。
	 * @param tolerance tolerance。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3d getIntersectionPoint(Point3d p1Start, Point3d p1End, Point3d p2Start, Point3d p2End, boolean isLengthening, double tolerance) {
		double xi = 0, yi = 0;
		double x1 = p1Start.x;
		double y1 = p1Start.y;
		double x2 = p1End.x;
		double y2 = p1End.y;
		double x3 = p2Start.x;
		double y3 = p2Start.y;
		double x4 = p2End.x;
		double y4 = p2End.y;
		double a1, a2;
		boolean p1xSame = false;
		boolean p2xSame = false;

		Point3d p = new Point3d(0, 0, 0);

		if (MathUtilities.isSamePoint(p1Start, p1End, tolerance) || MathUtilities.isSamePoint(p2Start, p2End, tolerance)) {
			// 長さ0の辺
			return null;
		}
		if (Math.abs(x2 - x1) > tolerance) {
			a1 = (y2 - y1) / (x2 - x1);
		} else {
			p1xSame = true;
			a1 = 0;
		}
		if (Math.abs(x4 - x3) > tolerance) {
			a2 = (y4 - y3) / (x4 - x3);
		} else {
			p2xSame = true;
			a2 = 0;
		}
		// Unlike the float version, the parallel test uses tolerance itself on the slope
		// difference.
		if ((p1xSame && p2xSame)
				|| (!(p1xSame || p2xSame) && MathUtilities.isSameDouble(a2 - a1, 0.0, tolerance))) {
			/*
			 * 平行のチェックを行う
			 */
			if (MathUtilities.isSamePoint(p1Start, p2Start, tolerance) || MathUtilities.isSamePoint(p1Start, p2End, tolerance)) {
				return new Point3d(p1Start);

			}
			if (MathUtilities.isSamePoint(p1End, p2Start, tolerance) || MathUtilities.isSamePoint(p1End, p2End, tolerance)) {
				return new Point3d(p1End);
			}
			return null;
		} else if (p1xSame) {
			xi = x1;
			yi = a2 * xi + (y3 - a2 * x3);
		} else if (p2xSame) {
			xi = x3;
			yi = a1 * xi + (y1 - a1 * x1);
		} else {
			double c1 = y1 - a1 * x1;
			xi = (y3 - a2 * x3 - c1) / (a1 - a2);
			yi = a1 * xi + c1;
		}
		p.x = xi;
		p.y = yi;
		if (isLengthening) {
			return p;
		}
		double sX;
		double sY;

		if (p1xSame) {
			sX = (xi - x3) / (x4 - x3);// X比率
			double delta = Math.abs(yi - y1) + Math.abs(yi - y2) - tolerance;// 多めに調整にする
			if ((0 <= sX) && (sX <= 1) && (delta <= Math.abs(y2 - y1))) {
				return p;
			}
		} else if (p2xSame) {
			sX = (xi - x1) / (x2 - x1);
			double delta = Math.abs(yi - y3) + Math.abs(yi - y4) - tolerance;
			if ((0 <= sX) && (sX <= 1) && (delta <= Math.abs(y4 - y3))) {
				return p;
			}
		} else {
			sX = (xi - x1) / (x2 - x1);
			sY = (xi - x3) / (x4 - x3);

			if ((0 <= sX) && (sX <= 1) && (0 <= sY) && (sY <= 1)) {
				return p;
			}
		}

		double d1 = Line2D.Float.ptSegDist(x1, y1, x2, y2, p.x, p.y);
		double d2 = Line2D.Float.ptSegDist(x3, y3, x4, y4, p.x, p.y);

		if ((d1 < tolerance) && (d2 < tolerance)) {
			return p;
		}
		return null;
	}

	/**
	 * 交点を取得する。（拡張を含み）
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPoint2(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End) {
		float tolerance = 0.03f;
		float xi = 0, yi = 0;
		double x1 = p1Start.x;
		double y1 = p1Start.y;
		double x2 = p1End.x;
		double y2 = p1End.y;
		double x3 = p2Start.x;
		double y3 = p2Start.y;
		double x4 = p2End.x;
		double y4 = p2End.y;
		double angleTolerance = 0.00001;
		double pi = Math.PI;// 180°
		double pi90 = Math.PI / 2.0;// 90°
		boolean p1xSame = false;
		boolean p2xSame = false;

		Point3f p = null;

		if (MathUtilities.isSamePoint(p1Start, p1End, tolerance) || MathUtilities.isSamePoint(p2Start, p2End, tolerance)) {
			// 長さ0の辺
			return null;
		}
		// atan2 gives a direction in -pi..pi, so a reversed segment differs by pi. Both directions
		// are checked below.
		double r1 = Math.atan2(y2 - y1, x2 - x1);
		double r2 = Math.atan2(y4 - y3, x4 - x3);
		// 2つの角度と, ２つの反対角度の間がチェックする. 平行の場合。
		if (MathUtilities.isSameDouble(r1, r2, angleTolerance) || MathUtilities.isSameDouble(MathUtilities.normalizeTwoRotations(r1 + pi), r2, angleTolerance)) {
			/*
			 * 平行のチェックを行う
			 */
			return null;
		} else {
			// 交点線の計算は、重なっている場合も重なっていない場合も成立するため、判定の必要はない
			if (MathUtilities.isSameDouble(r1, pi90, angleTolerance) || MathUtilities.isSameDouble(r1, -pi90, angleTolerance)) {
				// A direction of ±90° means a vertical line, where tan would blow up, so x is
				// taken from that line directly.
				p1xSame = true;// P1がyに平行の場合
			}
			if (MathUtilities.isSameDouble(r2, pi90, angleTolerance) || MathUtilities.isSameDouble(r2, -pi90, angleTolerance)) {
				p2xSame = true;// P2がyに平行の場合
			}
			if (p1xSame) {
				// P1がyに平行の場合
				xi = (float) x1;
				yi = (float) (y3 + Math.tan(r2) * (xi - x3));
			} else if (p2xSame) {
				// P2がyに平行の場合
				xi = (float) x3;
				yi = (float) (y1 + Math.tan(r1) * (xi - x1));
			} else {
				double a1 = Math.tan(r1);
				double a2 = Math.tan(r2);
				// 一次式関数
				// (1)y=A1*x+C1;(2)y=A2*x+C2
				// C=y-A*x
				double C1 = y2 - a1 * x2;// p1の一次式（直線）
				double C2 = y4 - a2 * x4;// p2の一次式（直線）
				// 　xi=(C2-C1)/(A1-A2)
				xi = (float) ((C2 - C1) / (a1 - a2));
				// 　yi=(C2*A1-C1*A2)/(A1-A2)
				yi = (float) ((C2 * a1 - C1 * a2) / (a1 - a2));
			}
		}
		p = new Point3f(xi, yi, 0);
		return p;
	}

	/**
	 * XZ面上の交点を取得する。（調整）
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @param isLengthening 延長するか。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPointInXZPlane(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End, boolean isLengthening) {
		// The z coordinate is moved into the y slot, so the result's y holds z and its z is 0.
		Point3f p = getIntersectionPoint(new Point3f(p1Start.x, p1Start.z, 0), new Point3f(p1End.x, p1End.z, 0), new Point3f(p2Start.x, p2Start.z, 0), new Point3f(
				p2End.x, p2End.z, 0), isLengthening);
		return p;
	}

	/**
	 * XZ面上の交点を取得する。（調整）
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @param isLengthening 延長するか。
	 * @param tolerance tolerance。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPointInXZPlane(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End, boolean isLengthening, float tolerance) {
		Point3f p = getIntersectionPoint(new Point3f(p1Start.x, p1Start.z, 0), new Point3f(p1End.x, p1End.z, 0), new Point3f(p2Start.x, p2Start.z, 0), new Point3f(
				p2End.x, p2End.z, 0), isLengthening, tolerance);
		return p;
	}

	/**
	 * ZY面上の交点を取得する。（調整）
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @param isLengthening 延長するか。
	 * @param tolerance tolerance。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPointInZYPlane(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End, boolean isLengthening, float tolerance) {
		// The result is in projected coordinates: x holds z and y holds y.
		Point3f p = getIntersectionPoint(new Point3f(p1Start.z, p1Start.y, 0), new Point3f(p1End.z, p1End.y, 0), new Point3f(p2Start.z, p2Start.y, 0), new Point3f(
				p2End.z, p2End.y, 0), isLengthening, tolerance);
		return p;
	}

	/**
	 * 2つの線分のうち、もう一方の線分に近い端点を取得する。
	 * 
	 * @param p2
	 *            1つ目の線分の始点。
	 * @param end1
	 *            1つ目の線分の終点。
	 * @param tper
	 *            2つ目の線分の始点。
	 * @param pper
	 *            2つ目の線分の終点。
	 * @param distanceTolerance
	 *            距離の二乗の許容値。
	 * @return 近い端点。ない場合は、nullを返す。
	 */
	private static Point3f getPointCloseToWall(Point3f p2, Point3f end1, Point3f tper, Point3f pper, float distanceTolerance) {
		// distanceTolerance is compared against squared distances. The second segment's ends are
		// checked first, and the passed instance itself is returned, not a copy.
		if (Line2D.ptSegDistSq(p2.x, p2.y, end1.x, end1.y, tper.x, tper.y) < distanceTolerance) {
			// 2つ目の線分の始点が1つ目の線分に近い場合
			return tper;
		} else if (Line2D.ptSegDistSq(p2.x, p2.y, end1.x, end1.y, pper.x, pper.y) < distanceTolerance) {
			// 2つ目の線分の終点が1つ目の線分に近い場合
			return pper;
		} else if (Line2D.ptSegDistSq(tper.x, tper.y, pper.x, pper.y, p2.x, p2.y) < distanceTolerance) {
			// 1つ目の線分の始点が2つ目の線分に近い場合
			return p2;
		} else if (Line2D.ptSegDistSq(tper.x, tper.y, pper.x, pper.y, end1.x, end1.y) < distanceTolerance) {
			// 1つ目の線分の終点が2つ目の線分に近い場合
			return end1;
		}
		return null;
	}

	/**
	 * (t1,t2)から(p1,p2)への線分を、(p1,p2)側に延長した点を取得する。
	 * 
	 * @param t1
	 * @param t2
	 * @param p1
	 * @param p2
	 * @param length
	 * @param distanceTolerance
	 * @param searchNearBigParallelPoint
	 *            true の場合は逆方向に延長する
	 * @return
	 */
	public static Point2D.Float getExtendedPointToLine(float t1, float t2, float p1, float p2, float length, float distanceTolerance, boolean searchNearBigParallelPoint) {
		float angF;
		float lineLength;
		double sv;

		Point2D.Float sPoint = new Point2D.Float(p1, p2);

		angF = calculateRotation(t1, t2, p1, p2);
		lineLength = calculateLength(t1, t2, p1, p2);
		double a = Math.PI / 2;// 90°
		sv = Math.cos(angF + a - distanceTolerance);
		// 不具合防止
		if (Math.abs(sv) < 0.002) {
			return sPoint;
		}
		// length goes through sqrt before use.
		sv = Math.abs(Math.sqrt(length) / sv);

		if (searchNearBigParallelPoint) {
			sv = -sv;
		}

		// A zero-length t-to-p line leaves the point unmoved.
		if (lineLength != 0) {
			sPoint.x += (float) (sv / lineLength * (sPoint.x - t1));
			sPoint.y += (float) (sv / lineLength * (sPoint.y - t2));
		}
		return sPoint;
	}

	/**
	 * t1-t2線分以外の点について、t1-o1がtに垂直になるo1を算出する。
	 * 
	 * @param px
	 *            X座標。
	 * @param py
	 *            Y座標。
	 * @param wall1
	 *            座標。
	 * @param wall2
	 *            座標。
	 * @param distanceTolerance
	 *            トレラスン値。
	 * @return
	 */
	public static Point2D.Float getPerpendicularPointToLine(float px, float py, Point3f wall1, Point3f wall2, float distanceTolerance) {
		// The callers' wall1 and wall2 are changed in place: their z becomes 0.
		wall1.z = 0;
		wall2.z = 0;

		Point3f p = getPerpendicularPoint(new Point3f(px, py, 0), wall1, wall2);

		Point2D.Float returnPoint = new Point2D.Float(p.x, p.y);

		return returnPoint;
	}

	/**
	 * 線分が重なるかどうかを確認する。
	 * 
	 * @param s
	 *            線分。
	 * @param t
	 *            もう1つの線分。
	 * @param distanceTolerance
	 *            線分を伸ばす量。
	 * @return 重なる場合は、trueを返す。重ならない場合は、falseを返す。
	 */
	public static boolean doesIntersect(Line2D.Float s, Line2D.Float t, float distanceTolerance) {

		// s and t are lengthened in place, so the caller's lines stay changed after the call.
		extendLine(s, distanceTolerance);
		extendLine(t, distanceTolerance);
		return s.intersectsLine(t);
	}

	/**
	 * 線分を伸ばす。
	 * 
	 * @param l
	 *            処理対象の線分。
	 * @param length
	 *            伸ばす量。mm。
	 */
	private static void extendLine(Line2D.Float l, float length) {
		// Each axis is pushed outward on its own. A horizontal line also spreads in y: y1=y2=0
		// with length 5 gives y1=5, y2=-5.
		if (l.x1 >= l.x2) {
			l.x1 += length;
			l.x2 -= length;
		} else {
			l.x1 -= length;
			l.x2 += length;
		}
		if (l.y1 >= l.y2) {
			l.y1 += length;
			l.y2 -= length;
		} else {
			l.y1 -= length;
			l.y2 += length;
		}
	}

	/**
	 * 壁が重なるかの判断をする ポリゴンの中心線が重なる場合は、ポリゴン同士も重なるのを利用する。
	 * 
	 * @param sx
	 * @param sy
	 * @param ex
	 * @param ey
	 * @param tsx
	 * @param tsy
	 * @param tex
	 * @param tey
	 * @return
	 */
	public static boolean wallsIntersect(float sx, float sy, float ex, float ey, float tsx, float tsy, float tex, float tey) {
		// 0.5 is a squared distance, about 0.707 units. Only t's endpoints are tested against s.
		return Line2D.linesIntersect(sx, sy, ex, ey, tsx, tsy, tex, tey)
				|| Line2D.ptSegDistSq(sx, sy, ex, ey, tsx, tsy) < 0.5
				|| Line2D.ptSegDistSq(sx, sy, ex, ey, tex, tey) < 0.5;
	}

	/**
	 * 2座標のうち、180度以外の直角座標を計算する。
	 * 
	 * @param src
	 *            原点座標。
	 * @param p2
	 *            最終地点座標。
	 * @return 直角点A or B。
	 */
	public static Point3f calculateOrthoPoint(Point3f src, Point3f p2) {
		// src itself is changed and returned. The axis with the larger difference keeps p2's
		// value, with ties copying x. For src (0,0) and p2 (3,5), src becomes (3,0).
		Point3f p = src;

		if (Math.abs(src.y - p2.y) >= Math.abs(src.x - p2.x)) {
			p.x = p2.x;
		} else {
			p.y = p2.y;
		}
		return p;
	}

	/**
	 * p1点と許容範囲内で一致するmapのキーを探し、最初に見つかったキーの値を返却する。
	 * 
	 * @param p1
	 * @param map
	 * @param distanceTolerance
	 * @return
	 */
	public static final <E> E findValueByPointKeyWithTolerance(Point3f p1, Map<Point3f, E> map, float distanceTolerance) {
		// null is returned both when no key matches and when the matching key maps to null.
		Point3f s = findPointWithTolerance(p1, map.keySet(), distanceTolerance);
		E result = null;

		if (s != null) {
			result = map.get(s);
		}
		return result;
	}

	/**
	 * p1と許容範囲内で一致する点を探し、最初に見つかった点を返却する。
	 * 
	 * @param p1
	 * @param col
	 * @param distanceTolerance
	 * @return
	 */
	public static final Point3f findPointWithTolerance(Point3f p1, Collection<Point3f> col, float distanceTolerance) {
		Point3f s = null;
		Iterator<Point3f> it = col.iterator();

		// Stops at the first match, so the collection's iteration order decides which point wins.
		while ((s == null) && it.hasNext()) {
			Point3f cp = it.next();

			if (isSamePoint(p1, cp, distanceTolerance)) {
				s = cp;
			}
		}
		return s;
	}

	/**
	 * Each axis is tested alone, a box rather than a sphere. With tolerance 0.03 an offset of 0.03
	 * on all three axes, about 0.052 away, still counts as the same point.
	 */
	public static final boolean isSamePoint(Point3f p1, Point3f p2, float distanceTolerance) {
		return (isSameFloat(p1.x, p2.x, distanceTolerance) && isSameFloat(p1.y, p2.y, distanceTolerance) && isSameFloat(p1.z, p2.z,
				distanceTolerance));
	}

	public static boolean isSamePoint(Point3d p1, Point3d p2, double distanceTolerance) {
		return (isSameDouble(p1.x, p2.x, distanceTolerance) && isSameDouble(p1.y, p2.y, distanceTolerance) && isSameDouble(p1.z, p2.z,
				distanceTolerance));
	}

	public static boolean isSamePointXY(Point3f p1, Point3f p2, float distanceTolerance) {
		return (isSameFloat(p1.x, p2.x, distanceTolerance) && isSameFloat(p1.y, p2.y, distanceTolerance));
	}

	/**
	 * Arrays of different length are never the same, and two empty arrays always are.
	 */
	public static boolean isSamePoint(float[] p1, float[] p2, float distanceTolerance) {
		if (p1.length != p2.length) {
			return false;
		}
		for (int i = 0; i < p1.length; i++) {
			if (!isSameFloat(p1[i], p2[i], distanceTolerance)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only the first three elements are compared, after a cast to float.
	 */
	public static boolean isSamePoint(double[] p1, double[] p2, float distanceTolerance) {
		return (isSameFloat((float) p1[0], (float) p2[0], distanceTolerance) && isSameFloat((float) p1[1], (float) p2[1], distanceTolerance) && isSameFloat(
				(float) p1[2], (float) p2[2], distanceTolerance));
	}

	public static boolean isSamePoint(Point2D p1, Point2D p2, float distanceTolerance) {
		return (isSameFloat((float) p1.getX(), (float) p2.getX(), distanceTolerance) && isSameFloat((float) p1.getY(), (float) p2.getY(),
				distanceTolerance));
	}

	public static boolean isSameVector3f(Vector3f p1, Vector3f p2, float distanceTolerance) {
		return (isSameFloat(p1.x, p2.x, distanceTolerance) && isSameFloat(p1.y, p2.y, distanceTolerance) && isSameFloat(p1.z, p2.z, distanceTolerance));
	}

	public static boolean isSameXY(Point3f p1, Point3f p2, float distanceTolerance) {
		return (isSameFloat(p1.x, p2.x, distanceTolerance) && isSameFloat(p1.y, p2.y, distanceTolerance));
	}

	public static boolean isWithinRange(float p1, float p2, float distanceTolerance) {
		return (isSameFloat(p1, p2, distanceTolerance));
	}

	/**
	 * The bound is inclusive. A NaN difference fails the comparison, so NaN never counts as the
	 * same.
	 */
	public static final boolean isSameFloat(float p1, float p2, float distanceTolerance) {
		// 差の絶対値が許容値以内なら同一とみなす。
		float delta = p1 - p2;

		if (delta < 0) {
			delta = delta * -1.0f;
		}
		return (delta <= distanceTolerance);
	}

	public static boolean isSameDouble(double p1, double p2, double distanceTolerance) {
		// 差の絶対値が許容値以内なら同一とみなす。
		return (Math.abs(p1 - p2) <= distanceTolerance);
	}

	public static boolean isZero(float p1, float distanceTolerance) {
		return (isSameFloat(p1, 0, distanceTolerance));
	}

	public static boolean isLessThanOrEqualTo(float p1, float p2, float distanceTolerance) {
		return ((p1 < p2) || (isSameFloat(p1, p2, distanceTolerance)));
	}

	/**
	 * True only when p1 is below p2 by more than the tolerance.
	 */
	public static boolean isLessThan(float p1, float p2, float distanceTolerance) {
		return ((p1 < p2) && !(isSameFloat(p1, p2, distanceTolerance)));
	}

	public static boolean isLessThanOrEqualTo(double p1, double p2, double distanceTolerance) {
		return ((p1 < p2) || (isSameDouble(p1, p2, distanceTolerance)));
	}

	public static boolean isLessThan(double p1, double p2, double distanceTolerance) {
		return ((p1 < p2) && !(isSameDouble(p1, p2, distanceTolerance)));
	}

	public static boolean isGreaterThanOrEqualTo(float p1, float p2, float distanceTolerance) {
		return ((p1 > p2) || (isSameFloat(p1, p2, distanceTolerance)));
	}

	public static boolean isGreaterThan(float p1, float p2, float distanceTolerance) {
		return ((p1 > p2) && !(isSameFloat(p1, p2, distanceTolerance)));
	}

}

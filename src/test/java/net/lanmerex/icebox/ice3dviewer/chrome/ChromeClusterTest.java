package net.lanmerex.icebox.ice3dviewer.chrome;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.openmali.spatial.bounds.BoundingSphere;
import org.openmali.spatial.bounds.Bounds;
import org.xith3d.scenegraph.Shape3D;

/**
 * Shapes added to the clusters from two threads at once end up in one cluster centered on them
 * all.
 */
public class ChromeClusterTest {

	/** A shape at x on the x axis; the first bounds call from holdIn waits for release. */
	private static class HeldShape extends Shape3D {
		final float x;
		Thread holdIn = null;
		final CountDownLatch held = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);

		HeldShape(float x) {
			this.x = x;
		}

		@Override
		public Bounds getWorldBounds() {
			if (Thread.currentThread() == holdIn) {
				holdIn = null;
				held.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			return new BoundingSphere(x, 0f, 0f, 1f);
		}
	}

	@After
	public void clear() {
		ChromeCluster.clearClusters();
	}

	@Test
	public void shapesAddedFromTwoThreadsShareOneCenteredCluster() throws Exception {
		HeldShape first = new HeldShape(0f);
		ChromeCluster.addToNewOrNearestCluster(first, 1f, 1f);
		Thread second = new Thread(() -> ChromeCluster.addToNewOrNearestCluster(new HeldShape(10f), 1f, 1f));
		Thread third = new Thread(() -> ChromeCluster.addToNewOrNearestCluster(new HeldShape(20f), 1f, 1f));
		first.holdIn = second;

		second.start();
		// The second add is now recentering the cluster on its shapes.
		first.held.await();
		third.start();
		third.join(500);
		first.release.countDown();
		second.join();
		third.join();

		assertEquals(1, ChromeCluster.numClusters());
		assertEquals(10f, ChromeCluster.getNearestCluster(first, 1f, 1f).getCenter().x, 0.001f);
	}
}

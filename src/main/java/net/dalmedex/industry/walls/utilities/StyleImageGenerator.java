/*
 * Runs createStyleImage for styles. When IceBoxApp.ASYNC_DWL_IMAGE_ICONS is set, this happens on a
 * single minimum-priority background thread fed by a queue guarded by the sync lock; otherwise it
 * happens at once on the caller's thread. generateImage creates the worker lazily, and later calls
 * append to its queue.
 */
package net.dalmedex.industry.walls.utilities;

import java.util.LinkedList;
import java.util.Queue;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.ui.StyleInterface;

import org.apache.log4j.Logger;

public class StyleImageGenerator extends Thread {
    private static Logger logger = Logger.getLogger(StyleImageGenerator.class);
    private static StyleImageGenerator instance;
    private static Object sync = new Object();
    private Queue<StyleInterface> styles;

    /**
     * Used only on the synchronous path, where styles stays null and only generate is called.
     */
    private StyleImageGenerator() {
    }

    /**
     * Queues the first style before start, so run finds work immediately.
     */
    private StyleImageGenerator(StyleInterface style) {
        super("ICE.Image_Generator");
       
        styles = new LinkedList<StyleInterface>();
        styles.add(style);
        setPriority(Thread.MIN_PRIORITY);
        start();
    }

    private void queueStyle(StyleInterface style) {
        synchronized (sync) {
            styles.add(style);
            sync.notify();
        }
    }

    public static synchronized void generateImage(StyleInterface style) {
        if (IceBoxApp.ASYNC_DWL_IMAGE_ICONS) {
            if (instance == null) {
                instance = new StyleImageGenerator(style);
            } else {
                instance.queueStyle(style);
            }
        } else {
            new StyleImageGenerator().generate(style);
        }
    }

    private void generate(StyleInterface style) {
        style.createStyleImage();
    }

    private boolean hasStyles() {
        synchronized (sync) {
            return !styles.isEmpty();
        }
    }

    @Override
    public void run() {
        // Each style is polled under the lock but rendered outside it, so new styles can be queued
        // meanwhile. When the queue empties, the worker waits up to 500 ms for another style, and
        // if none arrives the loop ends.
        while (hasStyles()) {
            StyleInterface style;
            synchronized (sync) {
                style = styles.poll();
            }
            generate(style);
            if (!hasStyles()) {
                try {
                    synchronized (sync) {
						sync.wait(500);
					}
                } catch (InterruptedException ex) {
                    
                }
            }
        }
        // Clearing the instance lets the next generateImage call start a fresh worker.
        instance = null;
    }
}

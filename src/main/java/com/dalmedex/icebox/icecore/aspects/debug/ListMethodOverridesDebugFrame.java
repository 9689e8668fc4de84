/*
 * Swing tool that lists the overridable methods declared by a named class, each with a count of
 * the loaded subtypes that redeclare it. Pressing Go resolves the name with Class.forName, then
 * overriddenMethodsAsString checks the instrumentation agent, getMethodOverrideCounters scans
 * every loaded class, and the sorted, formatted results fill the text area. Without
 * SimpleInstrumentationAgent installed as a Java agent, only a help message is shown.
 */
package com.dalmedex.icebox.icecore.aspects.debug;

import com.dalmedex.debug.SimpleInstrumentationAgent;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Utility class to debug and inspect method overrides.
 */
public class ListMethodOverridesDebugFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	
	private JPanel contentPane;
	private JTextField classNameField;
	private JScrollPane textScrollPane;
	private JTextArea textArea;

	/**
	 * Create the frame.
	 */
	public ListMethodOverridesDebugFrame() {
		setTitle("Method override detection");
		// The window's close box ends the whole JVM through EXIT_ON_CLOSE; the Close button below
		// only calls dispose.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new BorderLayout(0, 0));
		
		JPanel topPanel = new JPanel();
		contentPane.add(topPanel, BorderLayout.NORTH);
		topPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		JLabel lblNewLabel = new JLabel("Class to use :");
		topPanel.add(lblNewLabel);
		
		classNameField = new JTextField();
		// Prefilled with a class name so the tool can be run without typing one.
		classNameField.setText("net.lanmerex.icelib.main.EntityObject");
		topPanel.add(classNameField);
		classNameField.setColumns(20);
		
		JButton btnNewButton = new JButton("Go >");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Class cl;
				try {
					// A name that can't be resolved shows the exception message in the text area
					// instead of results.
					cl = Class.forName(classNameField.getText());
					textArea.setText(overriddenMethodsAsString(cl));
				} catch (ClassNotFoundException e) {
					textArea.setText(e.getMessage());
				}
			}
		});
		topPanel.add(btnNewButton);
		
		JPanel middlePanel = new JPanel();
		contentPane.add(middlePanel, BorderLayout.CENTER);
		middlePanel.setLayout(new BorderLayout(0, 0));
		
		textArea = new JTextArea();
		textScrollPane = new JScrollPane(textArea);
		middlePanel.add(textScrollPane);
		
		JPanel bottomPanel = new JPanel();
		contentPane.add(bottomPanel, BorderLayout.SOUTH);
		
		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ListMethodOverridesDebugFrame.this.dispose();
			}
		});
		btnClose.setHorizontalAlignment(SwingConstants.RIGHT);
		bottomPanel.add(btnClose);
	}

	/**
	 * Joins simple type names with commas and no spaces, e.g. {String, int} gives "String,int"; an
	 * empty array gives an empty string.
	 */
	private String parameterListAsString(Class<?>[] parameterTypes) {
		StringBuilder sb = new StringBuilder();
		boolean firstTime= true;
		for(Class<?> cl : parameterTypes){
			if (firstTime) 
				firstTime= false;
			else
				sb.append(',');
			sb.append(cl.getSimpleName());
		}
		return sb.toString();
	}
	
	/**
	 * Returns either the help text, when no instrumentation is available, or one line per
	 * collected method.
	 */
	private String overriddenMethodsAsString(Class<?> cl) {
		
		// Check instrumentation
		if (SimpleInstrumentationAgent.getInstrumentation() == null)
			return "No instrumentation detected.\n\nUse -javaagent: followed by the full path of simpleinstrumentation.jar in the virtual machine parameters to use this feature.";
		
		List<MethodCounter> methods = getMethodOverrideCounters(cl);
		
		// Sorting by name, then by parameter list, keeps overloads adjacent in a stable order.
		Collections.sort(methods, new MethodCounterComparator());
		
		StringBuilder sb = new StringBuilder();
		// Each line is the count right-aligned in four places, then the signature, e.g. count 3
		// for setValue(String,int) prints "   3 setValue(String,int)".
		for (MethodCounter mc : methods)
			sb.append(String.format("%4d %s(%s)\n", mc.getCount(), mc.getMethod().getName(), parameterListAsString(mc.getMethod().getParameterTypes())));
				
		return sb.toString();
	}
	
	/**
	 * Collects the declared methods of a given class and counts how often
	 * each of them is overridden in the other loaded classes.
	 * 
	 * @param cl
	 */
	private List<MethodCounter> getMethodOverrideCounters(Class<?> cl) {
		List<MethodCounter> ret = new ArrayList<MethodCounter>();
		
		// getDeclaredMethods covers only methods declared by cl itself, so inherited methods are
		// never counted here.
		for (Method m : cl.getDeclaredMethods()) {
			// We do not want to inspect/consider methods that cannot be overridden:
			// - private methods (PRIVATE = 0x002)
			// - final methods (FINAL = 0x010)
			if ((m.getModifiers() & (0x00000002 | 0x00000010)) == 0) {
				ret.add(new MethodCounter(m));				
			}
		}
		
		/*
		 * Loop through all the loaded classes. For every subclass of 'cl'
		 * (other than 'cl' itself), check whether it declares each of the
		 * collected methods.
		 */
		
		Class<?>[] loadedClasses = SimpleInstrumentationAgent.getAllLoadedClasses();
		SecurityException s = null;
		// isAssignableFrom also matches implementing classes and indirect subtypes, so if B
		// extends cl, C extends B, and both declare foo(), foo's count becomes 2.
		for (Class<?> cl2 : loadedClasses) {
			// we only check subclasses of the inspected class
			if (cl.isAssignableFrom(cl2) && !cl.equals(cl2)) {
				for (MethodCounter m : ret) {
					try {
						// Matching needs the exact name and parameter types; a miss raises
						// NoSuchMethodException and leaves the counter unchanged.
						cl2.getDeclaredMethod(m.getMethod().getName(), m.getMethod().getParameterTypes());
						// method found, increase counter
						m.increment();
					} catch (SecurityException e) {
						if (s == null) s = e;	// store exception
					} catch (NoSuchMethodException e) {
						// we just skip the method if not found
					}
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Pairs a method with its override tally, which starts at zero and only ever goes up through
	 * increment.
	 */
	private class MethodCounter {
		private Method method;
		private int count =0;
		
		public MethodCounter(Method method) {
			this.method = method;
		}
		
		public int getCount() {
			return count;
		}
		public Method getMethod() {
			return method;
		}
		
		public void increment() {
			count++;
		}
	}
	
	/**
	 * Orders by method name and breaks ties by the string form of the parameter-type arrays, so
	 * overloads sort consistently.
	 */
	private class MethodCounterComparator implements Comparator<MethodCounter>
	{
		@Override
		public int compare(MethodCounter o1, MethodCounter o2) {
			int result = o1.getMethod().getName().compareTo(o2.getMethod().getName()); 
			if (result == 0)
				result = Arrays.toString(o1.getMethod().getParameterTypes()).compareTo(Arrays.toString(o2.getMethod().getParameterTypes()));
			return result;
		}
	}
}

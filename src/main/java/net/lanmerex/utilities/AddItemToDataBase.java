/*
 * Builds and prints insert statements for an item counter and for an assembly option, using values
 * typed into input dialogs in main. Both methods print options, types, possible_options, lw_types
 * and required_types rows, and differ in the Java class named in the types row and in how the
 * number is used: the item counter stores it as an ItemCount attribute, and the assembly uses it
 * as both required_types bounds.
 */
package net.lanmerex.utilities;

public class AddItemToDataBase {
	
	public static void addItemCounter(String name, String desc, String counterNum, String type, String parentOption) {
		String option = "insert into options values ('" + name + "', '" + desc + "');";
		// counterNum is concatenated without quotes, so it goes into the SQL as typed.
		String attribute = "insert into attributes values ('ItemCount', '" + name + "', 'null_option', " + counterNum + ");";
		String types = "insert into types values ('" + type + "', '" + desc + " Type', 'net.lanmerex.icelib.lanmerex.wall.ItemCounter', '" + name + "');";
		String possibleOption = "insert into possible_options values ('" + type + "', '" + name + "');";
		String lwType = "insert into lw_types values ('" + type + "', '" + type + "', '', 0, 0, 0, 0, 0, 0, 1, 1, 1, NULL, NULL);";
		String requiredType = "insert into required_types values('" + type + "', '" + parentOption + "', 1, 1);";
		
		System.out.println("*********Add Item Counter************");
		System.out.println(option);
		System.out.println(attribute);
		System.out.println(types);
		System.out.println(possibleOption);
		System.out.println(lwType);
		System.out.println(requiredType);
	}
	
	public static void addAssembly(String name, String desc, String assemblyNum, String type, String parentOption) {
		String option = "insert into options values ('" + name + "', '" + desc + "');";
		String types = "insert into types values ('" + type + "', '" + desc + " Type', 'net.lanmerex.icelib.lanmerex.wall.frame.Assembly', '" + name + "');";
		String possibleOption = "insert into possible_options values ('" + type + "', '" + name + "');";
		String lwType = "insert into lw_types values ('" + type + "', '" + type + "', '', 0, 0, 0, 0, 0, 0, 1, 1, 1, NULL, NULL);";
		// assemblyNum fills both of the last two columns unquoted, e.g. "2" gives 2, 2.
		String requiredType = "insert into required_types values('" + type + "', '" + parentOption + "', " + assemblyNum + ", " + assemblyNum + ");";

		System.out.println("*********Add Assembly*******************");
		System.out.println(option);
		System.out.println(types);
		System.out.println(possibleOption);
		System.out.println(lwType);
		System.out.println(requiredType);
	}

	public static void main(String args[]) {
		String name = IceOptionPane.showInputDialog(null, "Option Name:");
		String desc = IceOptionPane.showInputDialog(null, "Option Desc:");
		String num = IceOptionPane.showInputDialog(null, "Item Counter Quantity:");
		// Type key is the name plus "Type", e.g. "Stud" gives "StudType".
		String type = name + "Type";
		String parentName = IceOptionPane.showInputDialog(null, "Parent Option(required types):");

		// Both generators get the same name, type and number, so the one quantity entered serves
		// as the item count and as the assembly's required_types bounds.
		addItemCounter(name, desc, num, type, parentName);
		addAssembly(name, desc, num, type, parentName);
	}
}

package com.cylanor.kjdk.esys;

import com.cylanor.kjdk.app.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Purpose:
 * This builds a javadoc template for the class file given to it.
 *
 */

public class EsysDoc {

	private String eolnSeparator = System.getProperty("line.separator");

	/**
	 * Default methods that builds template of the class
	 */
	public void getDefaultComments(File file) {

		// This is true while inside a javadoc block. Those lines, including the opening and
		// closing ones and a javadoc on one line, are never logged, so existing javadoc is replaced by the generated
		// templates.
		boolean method = false;

		try {

      		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			/*
			 * Print the lines up to the class declaration, inserting the header
			 */
			String line = br.readLine();

			while (line != null) {
				// If java doc starts, then program sets the flag to true
				if (line.trim().startsWith("/**")) {
					method = !line.trim().endsWith("*/");

				// If java doc ends, then program sets the flag to false
				} else if (method && line.trim().startsWith("*/")) {
					method = false;

				// if outside the java doc, then prints out line.
				} else if (!method) {
					// Logging the header just before the class line places it above the
					// declaration. Setting line to null ends this loop without reading further, so
					// the second loop resumes at the line after the class declaration.
					if (line.trim().matches("public (final |abstract )*class .*")) {
						getHeader(file.getName());
						Logger.log(line);
						line = null;

					} else {
						Logger.log(line);
					}
				}
				if (line != null) {
					line = br.readLine();
				}
			}

			/*
			 * Capture the methods in class
			 */
			method = false;
      		line = br.readLine();

			while (line != null) {
				// If java doc starts, then program sets the flag to true
				if (line.trim().startsWith("/**")) {
					method = !line.trim().endsWith("*/");

				// If java doc ends, then program sets the flag to false
				} else if (method && line.trim().startsWith("*/")) {
					method = false;

				// if outside the java doc, then prints out line.
				} else if (!method) {
					// Prints out the default java doc.
					if (isKeyword(line.trim())) {
						getJavaDoc(line.trim());
						Logger.log(line);
					} else {
						Logger.log(line);
					}
				}
				line = br.readLine();
			}
			br.close();

		} catch (Exception e) {
			Logger.log("Exception occurred: " + e.getMessage());
		}
	}

	/**
	 * Checks to see if the line contains a keyword to generate a javadoc
	 */
	private boolean isKeyword(String word) {
		boolean keyword = false;
		if (word.startsWith("public") || word.startsWith("private") ||
		    word.startsWith("protected")) {
		    keyword = true;
		}
		return keyword;
	}

	/**
	 * Builds a default java doc template for each line block and prints it to
	 * log file
	 */
	private void getJavaDoc(String line) {

		Logger.log("    /**");
		line = line.trim();

        // If the line ends with ";", then it must just be a member variable
        if (line.endsWith(";")) {
        	Logger.log("     * " + line);

        // If the line ends with a "{" after a parameter list, then it must just be a method
        } else if (line.endsWith("{") && line.indexOf("(") != -1) {
        	// Methods whose line contains " void " get no @return line.
        	if (line.indexOf(" void ") != -1) {

        		// Builds the method signature
        		Logger.log("     * " + line);

        		if (line.indexOf("()") != -1) {
        			Logger.log("     * " + line);

        		// builds a parameter list
        		} else {
					Logger.log(getParameters(line));
        		}
        	} else {

        		// Builds the method signature
        		Logger.log("     * " + line);

        		if (line.indexOf("()") != -1) {
        			Logger.log("     * " + line);
        			Logger.log(getReturnType(line));

        		// builds a parameter list and a return type list
        		} else {
					Logger.log(getParameters(line));
					Logger.log(getReturnType(line));
        		}
			}
		// Just prints the line otherwise
        } else {
        	Logger.log("     * " + line);
        }
        Logger.log("     */");
	}

	/**
	 * Builds a default java doc template for a class and prints it to
	 * log file
	 */
	private void getHeader(String name) {
		Logger.log("/**");
		Logger.log(" * <pre>");
		Logger.log(" * ---------------------------------------------------------------------");
		Logger.log(" * $Header: /Sandbox/SDKS/kjdk/src/com/cylanor/kjdk/esys/EsysDoc.java 2     5/07/07 2:24p user1 $");
		Logger.log(" * ---------------------------------------------------------------------");
		Logger.log(" * PURPOSE:");
		Logger.log(" * Class Name: " + name);
		Logger.log(" *");
		Logger.log(" *");
		Logger.log(" * NOTES:");
		Logger.log(" * ---------------------------------------------------------------------");
		Logger.log(" * Example Corp.");
		Logger.log(" * 100 Example Street, Springfield");
		Logger.log(" *+---------------------------------------------------------------------");
		Logger.log(" * </pre>");
		Logger.log(" */");
	}

	/**
	 * Builds a parameter list to insert into the java doc block
	 */
	private String getParameters(String line) {

		// This takes the text between the first "(" and the first ")" and splits it on commas. For
		// "public void run(int a, String b) {" this yields "     * @param int a" and "     *
		// @param String b" on two lines.
		String parameters = line.substring(line.indexOf("(")+1, line.indexOf(")"));

		StringBuffer output = new StringBuffer();

		StringTokenizer tokens = new StringTokenizer(parameters, ",");
		while (tokens.hasMoreTokens()) {
			output.append("     * @param " + tokens.nextToken().trim());
			if (tokens.hasMoreTokens()) {
				output.append(eolnSeparator);
			}
        }
        return output.toString();
	}

	/**
	 * Builds a return type to put into the javadoc header
	 */
	private String getReturnType(String line) {
		// This drops the first word, and "static" if it follows, then keeps the next word. "public
		// static Vector getDataSources() {" gives "     * @return Vector".
		String output = line.substring(line.indexOf(" ")).trim();
		if (output.startsWith("static")) {
			output = output.substring(output.indexOf(" ")).trim();
			output = output.substring(0, output.indexOf(" ")).trim();
		} else {
			output = output.substring(0, output.indexOf(" ")).trim();
		}
		return "     * @return " + output;
	}
}

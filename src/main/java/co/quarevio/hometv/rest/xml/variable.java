/*
 * Binds one variable element: its text becomes the value and its required name attribute becomes
 * the name, both set through the annotated constructor.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name ="variable", strict=false)

public class variable {

	public @Text String variableValue;

	public @Attribute(name="name") String variableName;

	public variable(@Text String value, @Attribute(name="name") String name) {
		this.variableValue = value;
		this.variableName = name;
	}

}

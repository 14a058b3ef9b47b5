/*
 * Holds parsed name/value variables, looks values up by name and substitutes them into URL
 * templates.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.AppData;

import java.util.ArrayList;

public class VariablesList extends ArrayList<variable> {

	public String getValueByName(String name) {
		for(variable var : this) {
			// The first match wins. No match returns an empty string, and a null name throws.
			if (name.equals(var.variableName)) return var.variableValue;
		}
		return "";
	}

	public String parseUrl(String url) {
		String result = url;
		if (null==url) return null;
		for(variable var : this) {
			if ((null!=var.variableValue)&&(null!=var.variableName)) {
				// Names are replaced literally in list order, so a name {host} with value a.tv
				// turns //{host}/x into //a.tv/x.
				result=result.replace(var.variableName,var.variableValue);
			}
		}
		result= result.replace("{language}", AppData.defaultLanguage);
		result= result.replace("{application_id}", AppData.appPubId);

		return result;
	}

	
	
}

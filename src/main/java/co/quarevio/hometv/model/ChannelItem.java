/*
 * Channel whose programme list is an ArrayList filled one item at a time.
 */
package co.quarevio.hometv.model;

import java.util.ArrayList;
import java.util.List;

public class ChannelItem extends Channel {

	/**
	 * Hides the base field; code holding a Channel reference sees the base field instead.
	 */
	public List<ProgrammeItem> programmes = new ArrayList<>();

	public void addProgrammeItem(ProgrammeItem programmeItem) {
		programmes.add(programmeItem);
	}

	public int firstVisible = 0;
}

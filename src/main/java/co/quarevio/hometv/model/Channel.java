/*
 * Abstract base holding the fields shared by EPG channel models.
 */
package co.quarevio.hometv.model;

import java.util.List;

abstract class Channel {
	public String logoUri;
	public String streamUri;
	public String title;
	public List<? extends Programme> programmes;

	public long id;
}

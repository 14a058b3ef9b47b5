/*
 * Holds one programme row view and one active programme in static fields, shared by any caller in
 * the process.
 */
package co.quarevio.hometv.adapter;

import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.widget.ProgrammeRow;

public class StaticsHelper {
    public static ProgrammeRow usedView;
    public static ProgrammeItem activeProgramme;

}

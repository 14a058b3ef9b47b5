/*
 * Simple XML model of a rating response. strict = false ignores unknown elements, and each element
 * is optional. The getters trim the text and parse it, so a missing element makes its getter throw
 * NullPointerException and non-numeric text throws NumberFormatException.
 */
package co.quarevio.hometv.vod;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class VODRateResponse
{
	@Element(name = "grade", required = false)
	public String grade;

	@Element(name = "grade_sum", required = false)
	public String gradeSum;

	@Element(name = "number_of_votes", required = false)
	public String numberOfVotes;

    @Element(name = "message", required = false)
    public String message;

    public String getMessage()
    {
        return message.trim();
    }

	public float getNumberOfVotes()
	{
		return Float.valueOf(numberOfVotes.trim());
	}

	public float getGradeSum()
	{
		return Float.valueOf(gradeSum.trim());
	}

	/**
	 * Rounds to the nearest int with halves going up, e.g. " 3.5 " gives 4 and "3.4" gives 3.
	 */
	public int getGrade()
	{
		return Math.round(Float.valueOf(grade.trim()));
	}
}

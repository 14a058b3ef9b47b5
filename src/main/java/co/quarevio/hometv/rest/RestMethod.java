/*
 * Integer HTTP verb codes; RestClient's XML requests accept POST and PUT.
 */
package co.quarevio.hometv.rest;

public interface RestMethod
{
    public static final int POST = 0;
    public static final int PUT = 1;
    public static final int GET = 2;
    public static final int DELETE = 3;
}

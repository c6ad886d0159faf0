/*
 * Checked exception with an optional message; its fixed serialVersionUID keeps serialized
 * instances readable across builds.
 */
package mx.elsatra.payme.Model;

public class PayMeResponseException extends Exception
{
    private static final long serialVersionUID = 7040031145390617021L;


    public PayMeResponseException()
    {
    }

    public PayMeResponseException(String message)
    {
        super(message);
    }
}

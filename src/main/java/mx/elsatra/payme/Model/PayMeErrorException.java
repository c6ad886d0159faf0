/*
 * Checked exception with an optional message, so callers must catch or declare it.
 */
package mx.elsatra.payme.Model;

public class PayMeErrorException extends Exception
{
    public PayMeErrorException()
    {
    }

    public PayMeErrorException(String message)
    {
        super(message);
    }
}

/*
 * Describes the payment provider in use: one of five integer ids from 1 to 5, and whether it can
 * print receipts. PaymentHandler maps the id to a lowercase name.
 */
package app.psp;

public final class PspInfo {
    public static final int SEPEHR = 1;
    public static final int SEP = 2;
    public static final int FANAP = 3;
    public static final int OMID = 4;
    public static final int UNKNOWN = 5;

    public final boolean supportsPrint;
    public final int pspId;

    public PspInfo(int pspId, boolean canPrint) {
        super();
        this.pspId = pspId;
        this.supportsPrint = canPrint;
    }
}

package printer;

import app.printservice.PrintService;

/** Holds the bound print service, or null while it is not connected. */
public final class PrintServiceHolder {
    public PrintService printService;
}

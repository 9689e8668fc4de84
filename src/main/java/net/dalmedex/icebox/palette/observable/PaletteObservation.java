/*
 * Base palette change notice: it carries a Crud operation and reports the palette type, which
 * subclasses override for stamps, stamp replacements and categories.
 */
package net.dalmedex.icebox.palette.observable;

public class PaletteObservation
{
    public enum ObservationType
    {
        palette, stamp, stampReplace, category
    }

    private final Crud crud;

    public PaletteObservation(final Crud crud) {
        this.crud = crud;
    }

    public Crud getOperation() {
        return crud;
    }


    public ObservationType getObservationType() {
        return ObservationType.palette;
    }

    public enum Crud
    {
        created(1), read(2), updated(3), deleted(4), error(5);

        private int id;

        Crud(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Maps a numeric id back to its constant, for example 3 gives updated; ids outside 1 to 5,
         * such as 0 or 6, give error.
         */
        public static Crud getOperation(int i) {
            Crud error = Crud.error;
            if (i >= 6 || i <= 0) {
                return error;
            }

            for (Crud c : Crud.values()) {
                if (i == c.getId()) {
                    return c;
                }
            }
            return error;
        }
    }
}

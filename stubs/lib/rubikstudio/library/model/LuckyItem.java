// Stand-in for the LuckyWheel library's LuckyItem: the wheel library can't be had here; one slice
// of the wheel, its label and colour.
package rubikstudio.library.model;

public class LuckyItem {
    public String text;
    public int color;
}

package demo;

/** A small calculator: a static method with if/else, instance methods with a switch and a loop. */
public class Calc {

    private final int base;

    public Calc(int base) {
        this.base = base;
    }

    public static int sign(int x) {
        if (x > 0) {
            return 1;
        } else if (x < 0) {
            return -1;
        }
        return 0;
    }

    public String grade(int level) {
        switch (level) {
            case 3:
                return "A";
            case 2:
            case 1:
                return "B";
            default:
                return "F";
        }
    }

    public int sumPositive(int[] xs) {
        int s = base;
        for (int x : xs) {
            if (x > 0) {
                s += x;
            }
        }
        return s;
    }
}

// Stand-in for the security SDK's ms.bd.c.b_2: only the nested callback type this SDK extends.
package ms.bd.c;

public class b_2 {

    public static abstract class a_2 {
        public abstract Object a(int code, long count, String name, Object args) throws Throwable;
    }
}

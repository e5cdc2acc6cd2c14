/*
 * Stand-in for androidx Fragment (served only as an AAR that needs many more AARs): a plain class.
 */
package androidx.fragment.app;

public class Fragment {
}

// Stand-in for the options of the product-analytics client that app.game.AnalyticsHelper calls
// (t0.a_2): the two options it switches off; the stand-in tracks nothing of its own anyway.
package t0;

public class m_2 {

    public m_2 c() {
        return this;
    }

    public m_2 b() {
        return this;
    }
}

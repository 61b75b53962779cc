/*
 * Fills a new user's cart with three lines through MallKit.addToCart and sets the cardigan line's
 * count to its full stock. It then drives ShoppingCart. The + and - buttons change both the line
 * total and the server's bookcount, and + is refused at the stock limit. Ticking lines and
 * select-all choose each line once for ConfirmorderActivity, and edit mode deletes the ticked
 * lines on the server. The newest line comes first, so the cardigan is row 0, the tea row 1 and
 * the skirt row 2.
 */
package com.alvatix.youli.shop;

import static com.alvatix.youli.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alvatix.youli.R;
import com.alvatix.youli.TestServer;
import com.alvatix.youli.server.Store;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest extends TestServer {

    @Test
    public void quantitiesSelectionDeletingAndBuying() throws Exception {
        newUser("");
        String skirt = MallKit.addToCart("609", 1);
        String tea = MallKit.addToCart("651", 1);
        String cardigan = MallKit.addToCart("606", 1);
        // 606 is the price row the cardigan line was added with. Its stockcount becomes that
        // line's count in the next step.
        int stock = (int) Store.num(server().store.find("mallprices", "productproceid", "606"), "stockcount");
        // Writing the count straight into the store means the first + on the cardigan line must
        // hit the stock limit.
        server().store.find("mallcarts", "cartid", cardigan).addProperty("bookcount", stock);
        ShoppingCart cart = Robolectric.buildActivity(ShoppingCart.class).setup().get();
        ListView list = (ListView) cart.findViewById(R.id.shop);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Buying with no line ticked is refused.
        cart.get.performClick();
        waitForToast("请选择产品");

        // newest first: the skirt is the last line; + and - go through the stand-in
        assertEquals("雪纺半身裙", text(row(list, 2), R.id.tv_name));
        // The skirt costs ￥89.00 each, so one + makes the line ￥178.00 and the stored bookcount 2.
        row(list, 2).findViewById(R.id.add).performClick();
        waitFor(() -> text(row(list, 2), R.id.tv_fee).equals("￥178.00"));
        assertEquals(2, (int) Store.num(server().store.find("mallcarts", "cartid", skirt), "bookcount"));
        row(list, 2).findViewById(R.id.reduce).performClick();
        waitFor(() -> text(row(list, 2), R.id.tv_fee).equals("￥89.00"));
        row(list, 0).findViewById(R.id.add).performClick();
        waitForToast("库存不足");
        // The quantity shown must stay at the stock after the refused +.
        assertEquals(stock + "", text(row(list, 0), R.id.number));

        // one line ticked, then all: each line once
        row(list, 0).findViewById(R.id.chose).performClick();
        cart.select.setChecked(true);
        assertEquals("共选择3件商品", cart.tv_shop.getText().toString());
        cart.get.performClick();
        Intent confirm = shadowOf(cart).getNextStartedActivity();
        // The id extra is a comma-separated list of cartids. Both sides are sorted so that the
        // order of the list does not matter.
        String[] ids = confirm.getStringExtra("id").split(","), lines = {skirt, tea, cardigan};
        Arrays.sort(ids);
        Arrays.sort(lines);
        assertEquals(ConfirmorderActivity.class.getName() + Arrays.toString(lines), confirm.getComponent().getClassName() + Arrays.toString(ids));

        // edit mode deletes the ticked lines
        cart.set.performClick();
        cart.select.setChecked(false);
        cart.get.performClick();
        waitForToast("请选择要删除的产品");
        // Row 1 is the tea line, the middle one in newest-first order.
        row(list, 1).findViewById(R.id.chose).performClick();
        cart.get.performClick();
        waitForToast("删除成功");
        waitFor(() -> ((ListView) cart.findViewById(R.id.shop)).getAdapter().getCount() == 2);
        assertNull(server().store.find("mallcarts", "cartid", tea));
        // Once the delete is done the button reads 立即购买 again, so the screen has left edit mode.
        assertEquals("立即购买", cart.get.getText().toString());
    }
}

/*
 * Prints the value that OrderAfterSaleStatus returns for key 1, from a standalone main method.
 */
import cn.draravik.enums.OrderAfterSaleStatus;

public class Test {
    public static void main(String[] args) throws Exception {
        String valueByKey = OrderAfterSaleStatus.getValueByKey(1);
        System.out.println(valueByKey);
    }
}

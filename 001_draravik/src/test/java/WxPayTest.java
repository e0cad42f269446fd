/*
 * Runs JUnit 5 tests under the Mockito extension that print results instead of asserting them. One
 * test verifies a fixed callback message against a signature, and another prints a ProductType
 * constant's name.
 */
import cn.draravik.enums.ProductType;
import cn.draravik.service.WxUserService;
import cn.draravik.wxPay.utils.WxSignatureUtil;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.InjectMocks;
import org.mockito.junit.jupiter.MockitoExtension;

@ExtendWith(MockitoExtension.class)
public class WxPayTest {
    /**
     * The Mockito extension creates this instance before each test.
     */
    @InjectMocks
    private WxUserService wxUserService;

    /**
     * 微信回调签名验证
     */
    @org.junit.jupiter.api.Test
    public void testVerifyWxCallbackSign() throws Exception {
        String msg="VAkk7+DwcDTGEHqGcngjvisyNJf+nct2SRo9fxw2fQiGxOnhEP54J2ccSAC34vMISCikzma0iBcDCer+p+aFOCqcN1/TrHameg7uJVDowYxix3T/rOvh24COmeAXQ0ksPXt2exDSzSxKhQoa";
        String signature="OF+DAYCGBzMn/FTnfkW1cDrll+H74pE5K86TRTBkcwuizBrYD0Y+p1wlbCzLPOXqwrq5jyaD4FhjTfNBJXYmqVMJ+pFS4JCdANxEVm00M0=";
        // The message goes in as UTF-8 bytes and the signature as a string; since the result is
        // only printed, the test fails only on an exception.
        boolean b = WxSignatureUtil.verifyWxCallbackSign(msg.getBytes(StandardCharsets.UTF_8), signature);
        System.out.println(b);
    }

    @org.junit.jupiter.api.Test
    public void testProductType(){
        // name() returns the declared identifier, so this prints 精油.
        String name = ProductType.精油.name();
        System.out.println(name);
    }

    @org.junit.jupiter.api.Test
    public void testBindPhone(){
    }

}

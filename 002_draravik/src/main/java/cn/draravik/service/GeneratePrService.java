/*
 * Builds a PrDTO for a mobile app user from the treatment parameter ids listed in the user's
 * painNumber field. generatePr loads the user and splits painNumber on commas. For each id, fill
 * looks up a TreatParameter row and copies fr, pl, pw, ul and tl into an item, skipping ids with
 * no row. A null user id, a missing user or a blank painNumber gives null rather than an empty
 * DTO.
 */
package cn.draravik.service;

import cn.draravik.entity.dto.PrDTO;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.TreatParameter;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.mapper.TreatParameterMapper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class GeneratePrService {

    @Resource
    private MobileAppUserMapper mobileAppUserMapper;
    @Resource
    private TreatParameterMapper treatParameterMapper;

    public PrDTO generatePr(Integer userId) {
        if (userId == null) {
            return null;
        }
        MobileAppUser user = mobileAppUserMapper.selectById(userId);
        if (user == null || StringUtils.isBlank(user.getPainNumber())) {
            return null;
        }
        PrDTO prDTO = new PrDTO();
        // The DTO id is a random 16-digit numeric string; it is not stored or checked for
        // uniqueness here.
        String uuid = RandomStringUtils.randomNumeric(16);
        prDTO.setId(uuid);
        List<PrDTO.PrItem> prItems = new ArrayList<>();
        String painNumber = user.getPainNumber();
        // Example: "3,7" gives items for ids 3 and 7 in that order, while "5" takes the else
        // branch with one lookup. Both branches set the list, so a painNumber whose ids all lack
        // rows yields a DTO with an empty item list.
        if (painNumber.contains(",")) {
            String[] split = painNumber.split(",");
            for (String s : split) {
                PrDTO.PrItem prItem = fill(s);
                if (prItem != null) {
                    prItems.add(prItem);
                }
            }
            prDTO.setPrItems(prItems);
        } else {
            PrDTO.PrItem prItem = fill(painNumber);
            if (prItem != null) {
                prItems.add(prItem);
            }
            prDTO.setPrItems(prItems);
        }
        return prDTO;
    }

    private PrDTO.PrItem fill(String painNumber) {
        // Integer.parseInt throws NumberFormatException on a padded or empty piece, such as " 7"
        // or the middle of "3,,7", and that aborts the whole generatePr call.
        TreatParameter treatParameter = treatParameterMapper.selectById(Integer.parseInt(painNumber));
        // An id with no parameter row gives no item.
        if (treatParameter == null) {
            return null;
        }
        PrDTO.PrItem prItem = new PrDTO.PrItem();
        prItem.setFr(treatParameter.getFr());
        prItem.setPl(treatParameter.getPl());
        prItem.setPw(treatParameter.getPw());
        prItem.setUl(treatParameter.getUl());
        prItem.setTl(treatParameter.getTl());
        return prItem;
    }
}

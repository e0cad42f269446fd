/*
 * Collects rows that EasyExcel parses into SubHealthDietaryRegulation objects and writes them
 * through the mapper in batches of 150. Rows whose symptom number is the literal column title
 * "症状编号" are skipped. Each batch is sorted by numeric symptom number before insert. invoke fills
 * and flushes the shared cachedDataList as rows arrive, and doAfterAllAnalysed flushes whatever
 * remains once parsing ends.
 */
package cn.draravik.poi;

import cn.draravik.entity.po.SubHealthDietaryRegulation;
import cn.draravik.mapper.SubHealthDietaryRegulationMapper;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.read.listener.ReadListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubHealthReadListener implements ReadListener<SubHealthDietaryRegulation> {

    private static final Logger log = LoggerFactory.getLogger(SubHealthReadListener.class);

    // 每隔150条存储数据库，然后清理list ，方便内存回收
    private static final int BATCH_COUNT = 150;

    //缓存的数据
    private List<SubHealthDietaryRegulation> cachedDataList = new ArrayList<>();

    private SubHealthDietaryRegulationMapper regulationMapper;

    /**
     * 如果使用了 spring,请使用这个构造方法。每次创建 Listener 的时候需要把 spring 管理的类传进来
     *
     * @param regulationMapper
     */
    public SubHealthReadListener(SubHealthDietaryRegulationMapper regulationMapper) {
        this.regulationMapper = regulationMapper;
    }


    @Override
    public void invoke(SubHealthDietaryRegulation regulation, AnalysisContext analysisContext) {
        // Dropping the row whose symptom number is the literal "症状编号" keeps that text out of the
        // integer sort in save(), where it would fail to parse.
        if(!"症状编号".equals(regulation.getSymptomNumber())){
            cachedDataList.add(regulation);
            // 达到 BATCH_COUNT，需要去存储一次数据库，防止数据几万条数据在内存，容易 OOM
            if (cachedDataList.size() >= BATCH_COUNT) {
                save();
                // 存储完成清理 list
                cachedDataList =new ArrayList<>();
            }
        }
    }

    /**
     * 所有数据解析完成了 都会来调用
     *
     * @param context
     */
    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        // Flushes the leftover rows, for example 20 rows after 320 were read (two batches of 150).
        // When the row count is an exact multiple of 150, or no rows were kept, the list passed to
        // insert is empty.
        save();
    }

    /**
     * 加上存储数据库
     */
    private void save() {
        // 按症状编号排序
        cachedDataList.sort(Comparator.comparingInt(o -> Integer.parseInt(o.getSymptomNumber())));
        // The sort above parses each symptom number with Integer.parseInt, so each one must be a
        // decimal integer string. "10" then sorts after "9", unlike in string order, and a
        // non-numeric value throws NumberFormatException before anything is inserted.
        regulationMapper.insert(cachedDataList);
    }
}

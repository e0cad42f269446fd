/*
 * Admin REST endpoints under /pc/admin that maintain exam questions, technician records and their
 * audit state, report templates, treatment parameter rows and dietary regulation entries. Each
 * handler works straight through an injected MyBatis-Plus mapper or service and returns the
 * affected row count, a boolean or a page. The paged lists run the entity query, then copy the
 * paging metadata onto a new page of view objects. Editing a technician's phone also changes the
 * matching mobile user row and clears two Redis entries keyed by the old phone. Dietary rows can
 * also be bulk-loaded from a configured Excel file.
 */
package cn.draravik.controller;

import cn.draravik.entity.po.JkPhysio;
import cn.draravik.entity.po.JkStore;
import cn.draravik.entity.po.MobileAppUser;
import cn.draravik.entity.po.PhysioExam;
import cn.draravik.entity.po.ReportTemplate;
import cn.draravik.entity.po.SubHealthDietaryRegulation;
import cn.draravik.entity.po.TreatParameter;
import cn.draravik.entity.vo.PhysioExamVO;
import cn.draravik.entity.vo.PhysioVO;
import cn.draravik.entity.vo.ResultData;
import cn.draravik.entity.vo.UniPage;
import cn.draravik.exception.ServiceException;
import cn.draravik.mapper.MobileAppUserMapper;
import cn.draravik.mapper.PhysioExamMapper;
import cn.draravik.mapper.ReportTemplateMapper;
import cn.draravik.mapper.SubHealthDietaryRegulationMapper;
import cn.draravik.mapper.TreatParameterMapper;
import cn.draravik.poi.SubHealthReadListener;
import cn.draravik.service.PhysioService;
import cn.draravik.service.StoreService;

import com.alibaba.excel.EasyExcel;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 技师表 前端控制器
 * </p>
 */
@RestController
@RequestMapping("/pc/admin")
public class SysPhysioController {

  @Resource
  private PhysioService physioService;
  @Resource
  private StoreService storeService;
  @Resource
  private ReportTemplateMapper reportTemplateMapper;
  @Resource
  private MobileAppUserMapper mobileAppUserMapper;
  @Resource
  private TreatParameterMapper treatParameterMapper;
  @Resource
  private SubHealthDietaryRegulationMapper subHealthDietaryRegulationMapper;
  @Resource
  private PhysioExamMapper examMapper;
  /**
   * Used only by editPhysio, to delete cached entries for a technician's old phone number.
   */
  @Autowired
  @Qualifier("kryoRedisTemplate")
  private RedisTemplate<String, Object> redisTemplate;

  /**
   * Location of the spreadsheet read by readDietaryExcel, resolved from configuration at startup.
   */
  @Value("${dietary.excel-path}")
  private String dietaryExcelPath;

  /**
   * Cache keys are these prefixes followed by the phone number, e.g. "jk-applet-" plus the old
   * number.
   */
  private final static String CACHE_TOKEN_KEY = "jk-applet-";
  private final static String CACHE_TOKEN_PREFIX = "mobile-t:";

  /**
   * 查询所有考题
   */
  @PostMapping("/listExamTitle")
  public Page<PhysioExamVO> listExamTitle(@RequestBody UniPage<PhysioExam> uniPage){
    Page<PhysioExam> page = uniPage.getPage();
    // The builder gets the request's query body; the title filter applies only when the title is
    // non-blank, and results are always ordered by subject ascending.
    LambdaQueryWrapper<PhysioExam> lambdaQueryWrapper = uniPage.buildQueryWrapper(query -> {
      LambdaQueryWrapper<PhysioExam> wrapper = new LambdaQueryWrapper<>();
      wrapper.like(StringUtils.isNotBlank(query.getTitle()), PhysioExam::getTitle, query.getTitle());
      wrapper.orderByAsc(PhysioExam::getSubject);
      return wrapper;
    });
    Page<PhysioExam> physioExamPage = examMapper.selectPage(page, lambdaQueryWrapper);
    List<PhysioExam> records = physioExamPage.getRecords();
    // An empty result returns a fresh Page, so total, current and size are the Page defaults, not
    // the queried values.
    if (CollectionUtils.isEmpty(records))
      return new Page<>();
    List<PhysioExamVO> vos = new ArrayList<>();
    for (PhysioExam exam : records) {
      PhysioExamVO vo = new PhysioExamVO();
      String answer = exam.getAnswer();
      // Options are stored as one '&'-joined string, e.g. "A&B&C" becomes [A, B, C].
      List<String> answers = Arrays.asList(answer.split("&"));
      vo.setTitle(exam.getTitle());
      vo.setAnswers(answers);
      vo.setCorrectAnswer(exam.getCorrectAnswer());
      vo.setType(exam.getType());
      vo.setId(exam.getId());
      vo.setSubject(exam.getSubject());
      vos.add(vo);
    }
    // Paging metadata is copied from the entity page so clients see the real total and position.
    Page<PhysioExamVO> voPage = new Page<>();
    voPage.setRecords(vos);
    voPage.setTotal(physioExamPage.getTotal());
    voPage.setCurrent(physioExamPage.getCurrent());
    voPage.setSize(physioExamPage.getSize());
    return voPage;
  }

  @PostMapping("/saveOrUpdate")
  public Integer saveOrUpdate(@RequestBody PhysioExam exam) {
    // The answer must contain at least one '&' (two or more options) and a subject is required; a
    // null id inserts, otherwise the row is updated, and either way the affected row count is
    // returned.
    if (exam.getAnswer() != null && exam.getAnswer().contains("&")) {
      if (exam.getSubject() == null) {
        throw new ServiceException("subject必填");
      }
      if (exam.getId() == null)
        return examMapper.insert(exam);
      else {
        return examMapper.updateById(exam);
      }
    } else {
      throw new ServiceException("选项格式不正确");
    }
  }

  /**
   * 删除考题
   */
  @PostMapping("/deleteExamTitle")
  public Integer deleteExamTitle(@RequestParam(value = "id", required = true) Integer id) {
    // Returns the number of rows deleted, 0 when the id does not exist.
    return examMapper.deleteById(id);
  }

  @PostMapping("/addPhysio")
  public boolean addPhysio(@RequestBody JkPhysio jkPhysio) {
    // Phone numbers must be unique among technicians; an existing match rejects the request.
    JkPhysio one = physioService.getOne(
      new LambdaQueryWrapper<JkPhysio>()
        .eq(JkPhysio::getPhysioTel, jkPhysio.getPhysioTel()));
    if (Objects.nonNull(one)) throw new ServiceException("该手机号已被其他理疗师注册");
    // Technicians added by an admin get audit 1, the same value review sets on approval.
    jkPhysio.setAudit(1);
    return physioService.save(jkPhysio);
  }

  /**
   * <p>
   * 分页查询理疗师
   * </p>
   *
   * @param uniPage 入参
   * @return Page<PhysioVO>
   */

  @PostMapping("/physioList")
  public Page<PhysioVO> page(@RequestBody UniPage<PhysioVO> uniPage) {
    Page<JkPhysio> page = uniPage.getPage();
    LambdaQueryWrapper<JkPhysio> queryWrapper = uniPage.buildQueryWrapper(query -> {
      //构建你的查询
      LambdaQueryWrapper<JkPhysio> wrapper = new LambdaQueryWrapper<>();
      // With no audit value in the query, only audit 1 technicians are listed.
      if (query.getAudit() == null) {
        wrapper.eq(JkPhysio::getAudit, 1);
      } else {
        wrapper.eq(JkPhysio::getAudit, query.getAudit());
      }
      boolean hasKeyword = StringUtils.isNotBlank(query.getKeyword());
      // The keyword alternatives sit inside one and(...) group, so the ORs cannot widen past the
      // audit and store filters; they compare the query's id, the exact phone, the exact id card,
      // or a partial name.
      wrapper
        .eq(query.getStoreId() != null, JkPhysio::getStoreId, query.getStoreId())
        .and(hasKeyword, nested -> nested
          .eq(hasKeyword, JkPhysio::getId, query.getId()).or()
          .eq(hasKeyword, JkPhysio::getPhysioTel, query.getKeyword()).or()
          .eq(hasKeyword, JkPhysio::getIdcard, query.getKeyword()).or()
          .like(hasKeyword, JkPhysio::getPhysioName, query.getKeyword()));
      return wrapper;
    });
    Page<JkPhysio> physioPage = physioService.page(page, queryWrapper);
    List<JkPhysio> records = physioPage.getRecords();
    List<PhysioVO> list = new ArrayList<>();
    records.forEach(jkPhysio -> {
      PhysioVO vo = new PhysioVO();
      BeanUtils.copyProperties(jkPhysio, vo);
      // One store lookup per record; a missing store leaves storeName null.
      JkStore jkStore = storeService.getById(jkPhysio.getStoreId());
      vo.setStoreName(jkStore == null ? null : jkStore.getStoreName());
      list.add(vo);
    });
    Page<PhysioVO> physioVOPage = new Page<>();
    physioVOPage.setRecords(list);
    physioVOPage.setCurrent(physioPage.getCurrent());
    physioVOPage.setSize(physioPage.getSize());
    physioVOPage.setTotal(physioPage.getTotal());
    return physioVOPage;
  }

  @PostMapping("/editPhysioStatus")
  public boolean editStatus(@RequestParam("id") Integer id, @RequestParam("status") String status) {
    // Only id and status are set, so updateById changes just the status and leaves other columns
    // alone under MyBatis-Plus's default null-skipping update.
    JkPhysio jkPhysio = new JkPhysio();
    jkPhysio.setId(id);
    jkPhysio.setStatus(status);
    return physioService.updateById(jkPhysio);
  }

  @PostMapping("/editPhysio")
  public boolean editPhysio(@RequestBody JkPhysio jkPhysio) {
    // Same uniqueness rule as addPhysio, but the record's own row is excluded by id.
    JkPhysio one = physioService.getOne(new LambdaQueryWrapper<JkPhysio>()
      .eq(JkPhysio::getPhysioTel, jkPhysio.getPhysioTel())
      .ne(JkPhysio::getId, jkPhysio.getId()));
    if (Objects.nonNull(one)) throw new ServiceException("该手机号已被其他理疗师注册");
    // The stored record supplies the old phone, which is compared with the incoming one.
    JkPhysio physio = physioService.getById(jkPhysio.getId());
    if (!jkPhysio.getPhysioTel().equals(physio.getPhysioTel())) {
      MobileAppUser user = mobileAppUserMapper.selectOne(new LambdaQueryWrapper<MobileAppUser>()
        .eq(MobileAppUser::getPhoneNumber, physio.getPhysioTel()));
      // When the phone changes, a mobile user on the old number with type "P" is set to "C", and
      // both cached entries under the old number are removed.
      if (Objects.nonNull(user) && user.getUserType().equals("P")) {
        user.setUserType("C");
        mobileAppUserMapper.updateById(user);
        redisTemplate.delete(CACHE_TOKEN_KEY + physio.getPhysioTel());
        redisTemplate.delete(CACHE_TOKEN_PREFIX + physio.getPhysioTel());
      }
    }
    // The technician row itself is updated last, after the linked user has been handled.
    return physioService.updateById(jkPhysio);
  }

  @GetMapping("/reports")
  public List<ReportTemplate> list() {
    // A null wrapper returns every template row.
    return reportTemplateMapper.selectList(null);
  }

  @PostMapping("/addReportTemplate")
  public int addReportTemplate(@RequestBody ReportTemplate template) {
    // The caller supplies the id; without one nothing is written and 0 is returned. An existing id
    // only gets new text and updateTime, and a new id is inserted with createTime set.
    if (template.getId() == null) return 0;
    ReportTemplate reportTemplate = reportTemplateMapper.selectById(template.getId());
    if (Objects.nonNull(reportTemplate)) {
      reportTemplate.setText(template.getText());
      reportTemplate.setUpdateTime(LocalDateTime.now());
      return reportTemplateMapper.updateById(reportTemplate);
    } else {
      template.setCreateTime(LocalDateTime.now());
      return reportTemplateMapper.insert(template);
    }
  }

  @PostMapping("/review")
  public Boolean review(@RequestParam("status") Integer status, @RequestBody JkPhysio physio) {
    Integer id = physio.getId();
    JkPhysio jkPhysio = new JkPhysio();
    // Status 1 approves (audit 1); status 2 rejects (audit 2) and stores the reason; any other
    // value returns false without touching the database.
    if (status == 1) {
      jkPhysio.setId(id);
      jkPhysio.setAudit(1);
      return physioService.updateById(jkPhysio);
    } else if (status == 2) {
      jkPhysio.setId(id);
      jkPhysio.setAudit(2);
      jkPhysio.setRejectReason(physio.getRejectReason());
      return physioService.updateById(jkPhysio);
    } else {
      return false;
    }
  }

  @GetMapping("/treatParameter")
  public List<TreatParameter> treatParameters(@RequestParam(value = "name", required = false) String name) {
    // Without a non-blank name, every parameter row is returned.
    return treatParameterMapper.selectList(new LambdaQueryWrapper<TreatParameter>()
      .like(StringUtils.isNotBlank(name), TreatParameter::getSymptomsName, name));
  }

  @PostMapping("/addOrUpdateTreatParameter")
  public Integer addOrUpdateTreatParameter(@RequestBody TreatParameter parameter) {
    // The id is required; returns 0 if it is missing. Every padded field must be non-blank, or
    // zeroPad throws.
    if (parameter.getId() == null) return 0;
    // Two-digit fields pad one character, e.g. "5" becomes "05"; tl pads to three, e.g. "7"
    // becomes "007" and "42" becomes "042". This only updates an existing row by id.
    parameter.setFr(zeroPad(parameter.getFr(), true));
    parameter.setPl(zeroPad(parameter.getPl(), true));
    parameter.setPw(zeroPad(parameter.getPw(), true));
    parameter.setUl(zeroPad(parameter.getUl(), true));
    parameter.setTl(zeroPad(parameter.getTl(), false));
    return treatParameterMapper.updateById(parameter);
  }

  // 左侧补0：twoDigits为true时补足两位，否则补足三位
  private String zeroPad(String value, boolean twoDigits) {
    // Values already at or beyond the target length come back unchanged and are never cut, e.g.
    // "123" with twoDigits stays "123".
    if (StringUtils.isBlank(value)) throw new ServiceException("参数不能为空");
    if (twoDigits) {
      if (value.length() > 1) return value;
      return "0" + value;
    }
    if (value.length() > 2) return value;
    if (value.length() > 1) return "0" + value;
    return "00" + value;
  }

  @PostMapping("/addDietaryRegulation")
  public ResultData addDietaryRegulation(@Validated @RequestBody SubHealthDietaryRegulation regulation) {
    // The symptom number is the key, so a duplicate is rejected with that number in the message.
    SubHealthDietaryRegulation subHealthDietaryRegulation = subHealthDietaryRegulationMapper
      .selectById(regulation.getSymptomNumber());
    if (Objects.nonNull(subHealthDietaryRegulation)) {
      throw new ServiceException(String.format("已存在【%s】症状编号", regulation.getSymptomNumber()));
    }
    return ResultData.success(subHealthDietaryRegulationMapper.insert(regulation));
  }

  @PostMapping("/editDietaryRegulation")
  public ResultData editDietaryRegulation(@Validated @RequestBody SubHealthDietaryRegulation regulation) {
    // Validation runs on the body first; the row is then matched by its symptom number.
    return ResultData.success(subHealthDietaryRegulationMapper.updateById(regulation));
  }

  @PostMapping("/deleteDietary")
  public ResultData deleteDietary(@RequestParam("symptomNumber") String symptomNumber) {
    // The deleted row count, 0 if the number is unknown, is wrapped in a success result.
    return ResultData.success(subHealthDietaryRegulationMapper.deleteById(symptomNumber));
  }

  @PostMapping("/listDietary")
  public IPage<SubHealthDietaryRegulation> listDietary(@RequestBody UniPage<SubHealthDietaryRegulation> uniPage) {
    IPage<SubHealthDietaryRegulation> page = uniPage.getPage();
    SubHealthDietaryRegulation queryBody = uniPage.getQueryBody();
    // Both filters stay null when the request has no query body.
    String number = null;
    String description = number;
    if (queryBody != null) {
      number = queryBody.getSymptomNumber();
      description = queryBody.getSymptomDescription();
    }
    // The page object goes to the custom mapper query, and the records it returns are set back on
    // that same page, which is returned.
    List<SubHealthDietaryRegulation> regulations = subHealthDietaryRegulationMapper.selectSubHealth(page, number, description);
    page.setRecords(regulations);
    return page;
  }

  @GetMapping("/readDietaryExcel")
  public void readDietaryExcel() {
    // The path is read on each call; rows go only through the listener, and nothing is returned.
    File file = new File(dietaryExcelPath);
    // The listener receives the mapper to write the rows it reads from the first sheet.
    EasyExcel.read(file, SubHealthDietaryRegulation.class, new SubHealthReadListener(subHealthDietaryRegulationMapper))
      .sheet().doRead();
  }
}

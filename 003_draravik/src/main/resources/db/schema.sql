-- Tables of the draravik programs (MariaDB), run at every start by spring.sql.init: re-runnable.

CREATE TABLE IF NOT EXISTS `applet_module` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `route_path` VARCHAR(255) NULL,
  `icon_url` VARCHAR(255) NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `appointment_config` (
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `appointments` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `appointment_no` VARCHAR(255) NULL,
  `openid` VARCHAR(255) NULL,
  `physio_id` BIGINT NULL,
  `daily_schedule_id` BIGINT NULL,
  `patient_name` VARCHAR(255) NULL,
  `patient_phone` VARCHAR(255) NULL,
  `patient_id_card` VARCHAR(255) NULL,
  `visit_date` DATE NULL,
  `time_slot_code` VARCHAR(255) NULL,
  `status` VARCHAR(255) NULL,
  `cancel_reason` VARCHAR(255) NULL,
  `cancelled_at` DATETIME NULL,
  `remark` VARCHAR(255) NULL,
  `evaluation` VARCHAR(255) NULL,
  `treat_rating` INT NULL,
  `pay_amount` DECIMAL(12,2) NULL,
  `pay_status` INT NULL,
  `created_at` DATETIME NULL,
  `updated_at` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `business_channel` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `channel_name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `cash_out_record` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `store_id` INT NULL,
  `amount` DECIMAL(12,2) NULL,
  `out_huifu_id` VARCHAR(255) NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `chapter` (
  `chapter_id` INT NOT NULL AUTO_INCREMENT,
  `course_id` INT NULL,
  `title` VARCHAR(255) NULL,
  `video_url` VARCHAR(255) NULL,
  `video_duration` INT NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`chapter_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `child_store_account` (
  `account_id` INT NOT NULL AUTO_INCREMENT,
  `account_name` VARCHAR(255) NULL,
  `store_id` INT NULL,
  `huifu_id` VARCHAR(255) NULL,
  `bank_card_number` VARCHAR(255) NULL,
  `percentage` DECIMAL(12,2) NULL,
  `account_balance` DECIMAL(12,2) NULL,
  PRIMARY KEY (`account_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `clinic_work_log` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `phone_number` VARCHAR(255) NULL,
  `create_time` DATE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `combo` (
  `combo_id` INT NOT NULL AUTO_INCREMENT,
  `device_id` VARCHAR(255) NULL,
  `combo_name` VARCHAR(255) NULL,
  `combo_duration` INT NULL,
  `combo_price` DECIMAL(12,2) NULL,
  `image` VARCHAR(255) NULL,
  `channel_id` INT NULL,
  PRIMARY KEY (`combo_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `course` (
  `course_id` INT NOT NULL AUTO_INCREMENT,
  `title` VARCHAR(255) NULL,
  `obj_name` VARCHAR(255) NULL,
  `price` DECIMAL(12,2) NULL,
  `purchases` INT NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`course_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `daily_schedules` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `physio_id` BIGINT NULL,
  `schedule_date` DATE NULL,
  `slot_code` VARCHAR(255) NULL,
  `max_bookings` INT NULL,
  `booked_count` INT NULL,
  `status` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `device` (
  `device_id` VARCHAR(64) NOT NULL,
  `muid` VARCHAR(255) NULL,
  `store_id` INT NULL,
  `agent_id` INT NULL,
  `user_id` INT NULL,
  `status` VARCHAR(255) NULL DEFAULT '0',
  `affiliated_with` VARCHAR(255) NULL,
  `payment_method` INT NULL,
  `expire_time` VARCHAR(255) NULL,
  `warehousing_time` DATETIME NULL,
  `outbound_time` DATETIME NULL,
  `balance` DECIMAL(12,2) NULL DEFAULT 0.00,
  `surplus` INT NULL DEFAULT 0,
  `force_pay` INT NULL DEFAULT 0,
  `lo` VARCHAR(255) NULL,
  `la` VARCHAR(255) NULL,
  `free_count` INT NULL DEFAULT 0,
  `upgrade_switch` INT NULL DEFAULT 0,
  `operating_status` INT NULL,
  `last_run_time` DATETIME NULL,
  `cf` VARCHAR(255) NULL,
  `wm` VARCHAR(255) NULL,
  `hw` VARCHAR(255) NULL,
  `sw` VARCHAR(255) NULL,
  `iccid` VARCHAR(255) NULL,
  `cr` VARCHAR(255) NULL,
  `mo` VARCHAR(255) NULL,
  `recharge_count` INT NULL DEFAULT 0,
  `remark` VARCHAR(255) NULL,
  `treat_status` INT NULL,
  PRIMARY KEY (`device_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `device_recharge_record` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `device_id` VARCHAR(255) NULL,
  `quantity` INT NULL,
  `money` DECIMAL(12,2) NULL,
  `recharge_type` INT NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `device_upgrade` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `file_name` VARCHAR(255) NULL,
  `h_version` VARCHAR(255) NULL,
  `s_version` VARCHAR(255) NULL,
  `release_notes` TEXT NULL,
  `be_current_version` INT NULL,
  `create_time` DATETIME NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `device_usage_detail` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `usage_record_id` INT NULL,
  `status` VARCHAR(255) NULL,
  `fr` VARCHAR(255) NULL,
  `pw` VARCHAR(255) NULL,
  `pl` VARCHAR(255) NULL,
  `ul` VARCHAR(255) NULL,
  `wt` VARCHAR(255) NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `device_usage_record` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `device_id` VARCHAR(255) NULL,
  `muid` VARCHAR(255) NULL,
  `wm` VARCHAR(255) NULL,
  `belong` VARCHAR(255) NULL,
  `start_use_flag` VARCHAR(255) NULL,
  `start_time` DATETIME NULL,
  `end_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `dia_record` (
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `diagnosis_template` (
  `id` INT NOT NULL,
  `location` VARCHAR(255) NULL,
  `main_acupoint` VARCHAR(255) NULL,
  `matching_acupoint` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `exam_score` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `score` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `golf_cust_info` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `cust_name` VARCHAR(255) NULL,
  `gender` INT NULL,
  `age` INT NULL,
  `phone_number` VARCHAR(255) NULL,
  `golfing_age` INT NULL,
  `week_frequency` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `grf_pj` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `price` DECIMAL(12,2) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `huifu_data` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `data_type` VARCHAR(255) NULL,
  `ubo_id_doc_type` VARCHAR(255) NULL,
  `ubo_id_doc_copy` VARCHAR(255) NULL,
  `ubo_id_doc_copy_back` VARCHAR(255) NULL,
  `ubo_id_doc_name` VARCHAR(255) NULL,
  `ubo_id_doc_number` VARCHAR(255) NULL,
  `ubo_id_doc_address` VARCHAR(255) NULL,
  `ubo_period_begin` VARCHAR(255) NULL,
  `ubo_period_end` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `mobile` VARCHAR(255) NULL,
  `id_card_number` VARCHAR(255) NULL,
  `contact_type` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `inventory_statistics` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `type` INT NULL,
  `product_name` VARCHAR(255) NULL,
  `quantity_in_stock` INT NULL,
  `outbound_quantity` INT NULL,
  `remaining_quantity` INT NULL,
  `create_time` DATE NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `jk_physio` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `store_id` INT NULL,
  `physio_name` VARCHAR(255) NULL,
  `idcard` VARCHAR(255) NULL,
  `idcard_image` VARCHAR(255) NULL,
  `physio_tel` VARCHAR(255) NULL,
  `physio_gender` VARCHAR(255) NULL,
  `physio_level` VARCHAR(255) NULL,
  `reject_reason` VARCHAR(255) NULL,
  `rating` DECIMAL(3,1) NULL,
  `service_order_num` INT NULL,
  `rebate_price` DECIMAL(12,2) NULL,
  `appointment_price` DECIMAL(12,2) NULL,
  `max_bookings_per_slot` INT NULL,
  `be_good_at` VARCHAR(255) NULL,
  `address` VARCHAR(255) NULL,
  `credentials` VARCHAR(255) NULL,
  `head_shot` VARCHAR(255) NULL,
  `status` VARCHAR(255) NULL,
  `audit` INT NULL DEFAULT 0,
  `create_time` DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `jk_product` (
  `product_id` INT NOT NULL AUTO_INCREMENT,
  `product_name` VARCHAR(255) NULL,
  `product_type` VARCHAR(255) NULL,
  `product_image` VARCHAR(255) NULL,
  `product_price` DECIMAL(12,2) NULL,
  `product_tags` VARCHAR(255) NULL,
  `product_sort` VARCHAR(255) NULL,
  `product_status` VARCHAR(255) NULL,
  `product_stock` INT NULL,
  `exquisite` VARCHAR(255) NULL,
  `sales` INT NULL,
  `details` TEXT NULL,
  `whether_carousel` INT NULL,
  PRIMARY KEY (`product_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `jk_store` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `store_name` VARCHAR(255) NULL,
  `store_image` VARCHAR(255) NULL,
  `address` VARCHAR(255) NULL,
  `contact_tel` VARCHAR(255) NULL,
  `type` VARCHAR(255) NULL,
  `status` VARCHAR(255) NULL,
  `longitude` VARCHAR(255) NULL,
  `latitude` VARCHAR(255) NULL,
  `huifu_id` VARCHAR(255) NULL,
  `channel_id` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `joint` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `joint_name` VARCHAR(255) NULL,
  `ico_url` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `menu` (
  `menu_id` INT NOT NULL AUTO_INCREMENT,
  `menu_name` VARCHAR(255) NULL,
  `parent_id` INT NULL,
  `order_num` INT NULL,
  `path` VARCHAR(255) NULL,
  `component` VARCHAR(255) NULL,
  `status` VARCHAR(255) NULL,
  `perms` VARCHAR(255) NULL,
  `icon` VARCHAR(255) NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`menu_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mobile_app_user` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `openid` VARCHAR(255) NULL,
  `phone_number` VARCHAR(255) NULL,
  `nickname` VARCHAR(255) NULL,
  `avatar` VARCHAR(255) NULL,
  `pain_number` VARCHAR(255) NULL,
  `age` INT NULL,
  `height` DOUBLE NULL,
  `weight` DOUBLE NULL,
  `symptom` VARCHAR(255) NULL,
  `points` INT NULL,
  `has_member` INT NULL,
  `therapy` VARCHAR(255) NULL,
  `fours_rating` INT NULL,
  `evaluation_result` VARCHAR(255) NULL,
  `user_type` VARCHAR(255) NULL,
  `gender` INT NULL,
  `free_trial` INT NULL,
  `first_store_id` INT NULL,
  `first_physio_id` INT NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mobile_app_user_account` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `mobile_user_id` INT NULL,
  `account_balance` DECIMAL(12,2) NULL,
  `member_level` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mobile_appointments` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `appointment_no` VARCHAR(255) NULL,
  `mobile_user_id` INT NULL,
  `physio_id` BIGINT NULL,
  `daily_schedule_id` BIGINT NULL,
  `patient_name` VARCHAR(255) NULL,
  `patient_phone` VARCHAR(255) NULL,
  `patient_id_card` VARCHAR(255) NULL,
  `visit_date` DATE NULL,
  `time_slot_code` VARCHAR(255) NULL,
  `status` VARCHAR(255) NULL,
  `cancel_reason` VARCHAR(255) NULL,
  `cancelled_at` DATETIME NULL,
  `pay_amount` DECIMAL(12,2) NULL,
  `pay_status` INT NULL,
  `treat_rating` INT NULL,
  `evaluation` VARCHAR(255) NULL,
  `remark` VARCHAR(255) NULL,
  `created_at` DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
  `updated_at` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mobile_chapter` (
  `chapter_id` INT NOT NULL AUTO_INCREMENT,
  `course_id` INT NULL,
  `title` VARCHAR(255) NULL,
  `video_url` VARCHAR(255) NULL,
  `video_duration` INT NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`chapter_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mobile_combo` (
  `combo_id` INT NOT NULL AUTO_INCREMENT,
  `device_id` VARCHAR(255) NULL,
  `combo_name` VARCHAR(255) NULL,
  `combo_duration` INT NULL,
  `combo_price` DECIMAL(12,2) NULL,
  `image` VARCHAR(255) NULL,
  `channel_id` INT NULL,
  PRIMARY KEY (`combo_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mobile_course` (
  `course_id` INT NOT NULL AUTO_INCREMENT,
  `title` VARCHAR(255) NULL,
  `obj_name` VARCHAR(255) NULL,
  `price` DECIMAL(12,2) NULL,
  `purchases` INT NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`course_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mobile_order` (
  `order_id` VARCHAR(64) NOT NULL,
  `out_trade_no` VARCHAR(255) NULL,
  `mobile_user_id` INT NULL,
  `product_id` INT NULL,
  `combo_id` INT NULL,
  `course_id` INT NULL,
  `description` VARCHAR(255) NULL,
  `total_price` DECIMAL(12,2) NULL,
  `status` VARCHAR(255) NULL,
  `store_id` INT NULL,
  `physio_id` INT NULL,
  `device_id` VARCHAR(255) NULL,
  `create_time` DATETIME NULL,
  `pay_time` DATETIME NULL,
  `recipient_phone` VARCHAR(255) NULL,
  `recipient_name` VARCHAR(255) NULL,
  `receiving_address` VARCHAR(255) NULL,
  `apply_fz_flag` VARCHAR(255) NULL,
  `delivery_way` VARCHAR(255) NULL,
  `hf_seq_id` VARCHAR(255) NULL,
  `reject_reason` VARCHAR(255) NULL,
  `refund_finish_time` DATETIME NULL,
  `apply_refund_time` DATETIME NULL,
  `refund_tracking_number` VARCHAR(255) NULL,
  `refund_reason` VARCHAR(255) NULL,
  `after_sale_status` INT NULL DEFAULT 0,
  `order_type` INT NULL,
  `refund_req_seq_id` VARCHAR(255) NULL,
  `platform_type` VARCHAR(255) NULL,
  PRIMARY KEY (`order_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mobile_order_item` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `mobile_order_id` VARCHAR(255) NULL,
  `product_id` INT NULL,
  `combo_id` INT NULL,
  `store_id` INT NULL,
  `price` DECIMAL(12,2) NULL,
  `quantity` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mobile_user_address` (
  `address_id` INT NOT NULL AUTO_INCREMENT,
  `mobile_user_id` INT NULL,
  `receiver_name` VARCHAR(255) NULL,
  `phone` VARCHAR(255) NULL,
  `address` VARCHAR(255) NULL,
  `default_addr` INT NULL,
  `create_time` DATETIME NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`address_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mobile_user_have_course` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `mobile_user_id` INT NULL,
  `course_id` INT NULL,
  `buy_time` DATETIME NULL,
  `status` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mobile_user_medical_visit_info` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `mobile_user_id` INT NULL,
  `name` VARCHAR(255) NULL,
  `phone_number` VARCHAR(255) NULL,
  `gender` INT NULL,
  `its_default` INT NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mobile_user_video_progress` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `mobile_user_id` INT NULL,
  `chapter_id` INT NULL,
  `last_position` INT NULL,
  `spent_time` INT NULL,
  `progress` INT NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `module_perms` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `platform_type` VARCHAR(255) NULL,
  `business_type` VARCHAR(255) NULL,
  `module_id` INT NULL,
  `status` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `order_review` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `order_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `physio_exam` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `title` VARCHAR(255) NULL,
  `answer` TEXT NULL,
  `correct_answer` TEXT NULL,
  `type` INT NULL,
  `subject` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `physio_schedules` (
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `physio_thirteen_area` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `area_name` VARCHAR(255) NULL,
  `picture_url` VARCHAR(255) NULL,
  `explanation` TEXT NULL,
  `cause` TEXT NULL,
  `improve_method` TEXT NULL,
  `type` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `product_carousel` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `product_id` INT NULL,
  `image_url` VARCHAR(255) NULL,
  `type` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `question` (
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `recharge_package` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `recharge_price` DECIMAL(12,2) NULL,
  `gift_price` DECIMAL(12,2) NULL,
  `member_level` INT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `report_template` (
  `id` INT NOT NULL,
  `text` TEXT NULL,
  `create_time` DATETIME NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `run_consultation` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `question` TEXT NULL,
  `lesion` TEXT NULL,
  `conclusion` TEXT NULL,
  `plan` TEXT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `store_account` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `store_id` INT NULL,
  `balance` DECIMAL(12,2) NULL,
  `available_balance` DECIMAL(12,2) NULL,
  `freeze_balance` DECIMAL(12,2) NULL,
  `control_amount` DECIMAL(12,2) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `sub_health_dietary_regulation` (
  `symptom_number` VARCHAR(64) NOT NULL,
  `symptom_description` TEXT NULL,
  `lack_nutrients` TEXT NULL,
  `diagnostic_reference` TEXT NULL,
  `common_reasons` TEXT NULL,
  `fruit_suggestion` TEXT NULL,
  `vegetable_suggestion` TEXT NULL,
  `detect_and_add` TEXT NULL,
  PRIMARY KEY (`symptom_number`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `sys_dict` (
  `dict_code` INT NOT NULL AUTO_INCREMENT,
  `dict_type` VARCHAR(255) NULL,
  `dict_value` VARCHAR(255) NULL,
  `pc_display_image` VARCHAR(255) NULL,
  `status` VARCHAR(255) NULL,
  PRIMARY KEY (`dict_code`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `sys_file` (
  `file_id` INT NOT NULL AUTO_INCREMENT,
  `file_name` VARCHAR(255) NULL,
  `file_url` VARCHAR(255) NULL,
  `bucket_name` VARCHAR(255) NULL,
  `file_type` VARCHAR(255) NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`file_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `sys_user` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `username` VARCHAR(255) NULL,
  `password` VARCHAR(255) NULL,
  `role` VARCHAR(255) NULL,
  `status` VARCHAR(255) NULL,
  `dept` VARCHAR(255) NULL,
  `avatar` VARCHAR(255) NULL,
  `store_id` INT NULL,
  `create_time` DATETIME NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `time_slots` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `slot_code` VARCHAR(255) NULL,
  `slot_name` VARCHAR(255) NULL,
  `start_time` TIME NULL,
  `end_time` TIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `treat_parameter` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `symptoms_name` VARCHAR(255) NULL,
  `acupoint` VARCHAR(255) NULL,
  `ul` VARCHAR(255) NULL,
  `pl` VARCHAR(255) NULL,
  `pw` VARCHAR(255) NULL,
  `fr` VARCHAR(255) NULL,
  `tl` VARCHAR(255) NULL,
  `part` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `user_consultation_record` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `batch_number` VARCHAR(255) NULL,
  `user_id` INT NULL,
  `physio_id` INT NULL,
  `department` VARCHAR(255) NULL,
  `patient_name` VARCHAR(255) NULL,
  `pain_area` VARCHAR(255) NULL,
  `pain_duration` VARCHAR(255) NULL,
  `level` VARCHAR(255) NULL,
  `induced_action` VARCHAR(255) NULL,
  `radiation_range` VARCHAR(255) NULL,
  `symptoms` TEXT NULL,
  `joint_restricted` VARCHAR(255) NULL,
  `joint_stability` VARCHAR(255) NULL,
  `triggering_factors` TEXT NULL,
  `past_treat` TEXT NULL,
  `chinese_diagnosis` TEXT NULL,
  `western_diagnosis` TEXT NULL,
  `taboo` TEXT NULL,
  `electronic_prescription_url` VARCHAR(255) NULL,
  `coordinator_sign_url` VARCHAR(255) NULL,
  `proofreader_sign_url` VARCHAR(255) NULL,
  `create_time` DATE NULL,
  `drug_price` VARCHAR(255) NULL,
  `phone_number` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `user_device_treat_record` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `device_id` VARCHAR(255) NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `user_free_trial_info` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `user_id` INT NULL,
  `symptom_position` VARCHAR(255) NULL,
  `strain_level` INT NULL,
  `restricted_degree` INT NULL,
  `consumption_level` INT NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `user_treatment_parameters` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `app_user_id` INT NULL,
  `device_id` VARCHAR(255) NULL,
  `ul` VARCHAR(255) NULL,
  `pl` VARCHAR(255) NULL,
  `pw` VARCHAR(255) NULL,
  `fr` VARCHAR(255) NULL,
  `tl` VARCHAR(255) NULL,
  `status` INT NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `wx_vip_recharge` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `openid` VARCHAR(255) NULL,
  `order_id` VARCHAR(255) NULL,
  `recharge_amount` DECIMAL(12,2) NULL,
  `present_amount` DECIMAL(12,2) NULL,
  `pay_status` INT NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `xunfu_account` (
  `acct_no` VARCHAR(64) NOT NULL,
  `user_type` VARCHAR(255) NULL,
  `user_name` VARCHAR(255) NULL,
  `mobile` VARCHAR(255) NULL,
  `comp_nm` VARCHAR(255) NULL,
  `legal_cert_type` VARCHAR(255) NULL,
  `user_card_no` VARCHAR(255) NULL,
  `user_card_start_date` VARCHAR(255) NULL,
  `user_card_end_date` VARCHAR(255) NULL,
  `acct_nm` VARCHAR(255) NULL,
  `acct_type` VARCHAR(255) NULL,
  `bank_card_no` VARCHAR(255) NULL,
  `acct_bank_no` VARCHAR(255) NULL,
  `acc_zbank_no` VARCHAR(255) NULL,
  `acc_zbank_nm` VARCHAR(255) NULL,
  `acc_zbank_code` VARCHAR(255) NULL,
  `reserved_phone` VARCHAR(255) NULL,
  `lic_no` VARCHAR(255) NULL,
  `lic_start_date` VARCHAR(255) NULL,
  `lic_end_date` VARCHAR(255) NULL,
  `business_adress_code` VARCHAR(255) NULL,
  `business_adress` VARCHAR(255) NULL,
  `reg_address_code` VARCHAR(255) NULL,
  `reg_address` VARCHAR(255) NULL,
  `business_mcc` VARCHAR(255) NULL,
  PRIMARY KEY (`acct_no`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ynzk_system_device` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `muid` VARCHAR(255) NULL,
  `serial` VARCHAR(255) NULL,
  `status` INT NULL,
  `cf` VARCHAR(255) NULL,
  `usess_status` VARCHAR(255) NULL,
  `is_use` INT NULL,
  `is_out_set` INT NULL,
  `out_set_time` DATETIME NULL,
  `out_set_agents_time` DATETIME NULL,
  `out_set_store_time` DATETIME NULL,
  `out_set_user_time` DATETIME NULL,
  `type` INT NULL,
  `package_id` INT NULL,
  `package_number` INT NULL,
  `package_long` INT NULL,
  `be_user_id` INT NULL,
  `be_store_id` INT NULL,
  `be_agents_id` INT NULL,
  `create_time` DATETIME NULL,
  `update_time` DATETIME NULL,
  `wm` VARCHAR(255) NULL,
  `hardware_version` VARCHAR(255) NULL,
  `softwar_version` VARCHAR(255) NULL,
  `iccid` VARCHAR(255) NULL,
  `firmware_version` VARCHAR(255) NULL,
  `code` VARCHAR(255) NULL,
  `date` DATETIME NULL,
  `tc` VARCHAR(255) NULL,
  `package_time` DATETIME NULL,
  `practical_number` INT NULL,
  `wm_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT IGNORE INTO `sys_user` (`id`, `username`, `password`, `role`, `status`, `create_time`)
VALUES (1, 'admin', '$2a$10$D4LxFrGRg9iyi15ixeDFReRQC3MnZsfO35RLkD4unn6jViogu0JRy', 'ROLE_ADMIN', 'enable', NOW());

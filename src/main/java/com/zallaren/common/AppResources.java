package com.zallaren.common;

import com.zallaren.explorer.R;

/**
 * The one place where the shared code's resource names are mapped onto this app's R. The shared
 * code uses two spellings of the nested classes (layout and Layouts, string and Strings, ...);
 * where two names mean the same thing, both point at one resource.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class array {
        public static final int first_file_type_endings = R.array.first_file_type_endings;
        public static final int second_file_type_endings = R.array.second_file_type_endings;
        public static final int third_file_type_endings = R.array.third_file_type_endings;
        public static final int fourth_file_type_endings = R.array.fourth_file_type_endings;
        public static final int fifth_file_type_endings = R.array.fifth_file_type_endings;
        public static final int sixth_file_type_endings = R.array.sixth_file_type_endings;
        public static final int seventh_file_type_endings = R.array.seventh_file_type_endings;
        public static final int eighth_file_type_endings = R.array.eighth_file_type_endings;

        private array() {
        }
    }

    public static final class drawable {
        public static final int back = R.drawable.back;
        public static final int backIcon = R.drawable.back;
        public static final int back_icon = R.drawable.back;
        public static final int blank = R.drawable.blank;
        public static final int browse = R.drawable.browse;
        public static final int close = R.drawable.close;
        public static final int folder = R.drawable.folder;
        public static final int folder_up = R.drawable.folder_up;
        public static final int select_folder = R.drawable.select_folder;
        /** Icon for files that match none of the eight file types */
        public static final int generic_file = R.drawable.unknownextension;
        /** Icons of the eight file types; same order as the *_file_type_endings arrays */
        public static final int first_file_type_icon = R.drawable.pdf;
        public static final int second_file_type_icon = R.drawable.audio;
        public static final int third_file_type_icon = R.drawable.img;
        public static final int fourth_file_type_icon = R.drawable.video;
        public static final int fifth_file_type_icon = R.drawable.doc;
        public static final int sixth_file_type_icon = R.drawable.html;
        public static final int seventh_file_type_icon = R.drawable.apk;
        public static final int eighth_file_type_icon = R.drawable.txt;
        public static final int ic_imported = R.drawable.ic_imported;
        public static final int ic_exported = R.drawable.ic_exported;
        public static final int ic_auto_imported = R.drawable.ic_auto_imported;
        public static final int instructions_image_large = R.drawable.instructions_image_large;
        public static final int instructions_image_small = R.drawable.instructions_image_small;
        public static final int nix_image = R.drawable.nix_image;
        public static final int surelock_image = R.drawable.surelock_image;
        public static final int surevideo_image = R.drawable.surevideo_image;

        private drawable() {
        }
    }

    public static final class Drawables {
        public static final int back = R.drawable.back;
        public static final int cloud_disabled = R.drawable.cloud_disabled;
        public static final int cloud_enabled = R.drawable.cloud_enabled;
        public static final int folder_disabled = R.drawable.folder_disabled;
        public static final int folder_enabled = R.drawable.folder_enabled;

        private Drawables() {
        }
    }

    public static final class id {
        public static final int agree_checkbox = R.id.agree_checkbox;
        public static final int cancel_button = R.id.cancel_button;
        public static final int clearButton = R.id.clearButton;
        public static final int closeButton = R.id.closeButton;
        public static final int cloud_action_button = R.id.cloud_action_button;
        public static final int cloud_clear_history = R.id.cloud_clear_history;
        public static final int cloud_history_buttons = R.id.cloud_history_buttons;
        public static final int cloud_history_list = R.id.cloud_history_list;
        public static final int cloud_history_title = R.id.cloud_history_title;
        public static final int cloud_id_field = R.id.cloud_id_field;
        public static final int cloud_id_text = R.id.cloud_id_text;
        public static final int cloud_next_page = R.id.cloud_next_page;
        public static final int cloud_page_label = R.id.cloud_page_label;
        public static final int cloud_prev_page = R.id.cloud_prev_page;
        public static final int cloud_title = R.id.cloud_title;
        public static final int dialogCancelButton = R.id.dialogCancelButton;
        public static final int dialogSetButton = R.id.dialogSetButton;
        public static final int direct_download_button = R.id.direct_download_button;
        public static final int downloadButton = R.id.downloadButton;
        public static final int download_button = R.id.download_button;
        public static final int download_text = R.id.download_text;
        public static final int editText = R.id.editText;
        public static final int instructions_frame = R.id.instructions_frame;
        public static final int instructions_layout = R.id.instructions_layout;
        public static final int instructions_text = R.id.instructions_text;
        public static final int intervalRadio = R.id.intervalRadio;
        public static final int message_text = R.id.message_text;
        public static final int nix_info_image = R.id.nix_info_image;
        public static final int nix_info_text = R.id.nix_info_text;
        public static final int ok_button = R.id.ok_button;
        public static final int overlay_title = R.id.overlay_title;
        public static final int playStoreButton = R.id.playStoreButton;
        public static final int play_store_button = R.id.play_store_button;
        public static final int preferenceIcon = R.id.preferenceIcon;
        public static final int qrImageView = R.id.qrImageView;
        public static final int qrTextView = R.id.qrTextView;
        public static final int record_icon = R.id.record_icon;
        public static final int record_time_text = R.id.record_time_text;
        public static final int restartTimePicker = R.id.restartTimePicker;
        public static final int restartTypeGroup = R.id.restartTypeGroup;
        public static final int samsung_info_text = R.id.samsung_info_text;
        public static final int weeklyRadio = R.id.weeklyRadio;

        private id() {
        }
    }

    public static final class Ids {
        public static final int cancel_button = R.id.cancel_button;
        public static final int cloud_browse_image = R.id.cloud_browse_image;
        public static final int cloud_id_field = R.id.cloud_id_field;
        public static final int cloud_radio_button = R.id.cloud_radio_button;
        public static final int done_button = R.id.done_button;
        public static final int file_browse_image = R.id.file_browse_image;
        public static final int file_path_field = R.id.file_path_field;
        public static final int file_radio_button = R.id.file_radio_button;

        private Ids() {
        }
    }

    public static final class layout {
        public static final int auto_import_in_progress = R.layout.auto_import_in_progress;
        public static final int cloud_import_export = R.layout.cloud_import_export;
        public static final int cloud_record_row = R.layout.cloud_record_row;
        public static final int download_dialog = R.layout.download_dialog;
        public static final int ex_clear_automatic_update_help = R.layout.ex_clear_automatic_update_help;
        public static final int ex_cloudview_qr = R.layout.ex_cloudview_qr;
        public static final int export_cloud_settings = R.layout.export_cloud_settings;
        public static final int generic_overlay = R.layout.generic_overlay;
        public static final int instructions_overlay = R.layout.instructions_overlay;
        public static final int message_dialog = R.layout.message_dialog;
        public static final int nix_info = R.layout.nix_info;
        public static final int rate_dialog = R.layout.rate_dialog;
        public static final int samsung_products_info = R.layout.samsung_products_info;
        public static final int scheduledRestartDialog = R.layout.scheduled_restart_dialog;
        public static final int sureEditTextView = R.layout.sure_edit_text_view;
        public static final int sureFoxInfo = R.layout.sure_fox_info;
        public static final int surePreference = R.layout.sure_preference;

        private layout() {
        }
    }

    public static final class Layouts {
        public static final int import_source_dialog = R.layout.import_source_dialog;

        private Layouts() {
        }
    }

    public static final class string {
        public static final int activation_key_label = R.string.activation_key_label;
        public static final int activation_network_error = R.string.activation_network_error;
        public static final int activation_progress_message = R.string.activation_progress_message;
        public static final int activation_protocol_error = R.string.activation_protocol_error;
        public static final int activation_success = R.string.activation_success;
        public static final int activation_title = R.string.activation_title;
        public static final int activation_unknown_error = R.string.activation_unknown_error;
        public static final int back = R.string.back_title;
        public static final int backSummary = R.string.back_summary;
        public static final int backTitle = R.string.back_title;
        public static final int back_summary = R.string.back_summary;
        public static final int back_title = R.string.back_title;
        public static final int cancel = R.string.cancel;
        public static final int cloud_connection_error = R.string.cloud_connection_error;
        public static final int cloud_export_progress = R.string.cloud_export_progress;
        public static final int cloud_export_title = R.string.cloud_export_title;
        public static final int cloud_id_label = R.string.cloud_id_label;
        public static final int cloud_protocol_error = R.string.cloud_protocol_error;
        public static final int cloud_unknown_error = R.string.cloud_unknown_error;
        public static final int confirm_no = R.string.confirm_no;
        public static final int confirm_yes = R.string.confirm_yes;
        public static final int connection_error_message = R.string.cloud_connection_error;
        public static final int deactivate_confirm_message = R.string.deactivate_confirm_message;
        public static final int deactivate_confirm_title = R.string.deactivate_confirm_title;
        public static final int deactivate_summary = R.string.deactivate_summary;
        public static final int deactivation_network_error = R.string.deactivation_network_error;
        public static final int deactivation_progress_message = R.string.deactivation_progress_message;
        public static final int deactivation_protocol_error = R.string.deactivation_protocol_error;
        public static final int deactivation_success = R.string.deactivation_success;
        public static final int deactivation_title = R.string.deactivation_title;
        public static final int deactivation_unknown_error = R.string.deactivation_unknown_error;
        public static final int developer_settings_warning = R.string.developer_settings_warning;
        public static final int empty_xml = R.string.error_empty_xml;
        public static final int error_code_separator = R.string.error_code_separator;
        public static final int exceed_trial_limit = R.string.error_trial_limit_exceeded;
        public static final int expiry_title = R.string.expiry_title;
        public static final int export_settings_title = R.string.export_settings_title;
        public static final int export_success_cloud_id = R.string.export_success_cloud_id;
        public static final int exporting_settings_message = R.string.exporting_settings_message;
        public static final int generic_error_message = R.string.cloud_unknown_error;
        public static final int illegal_node = R.string.error_illegal_node;
        public static final int import_error = R.string.import_error;
        public static final int import_failed = R.string.import_failed;
        public static final int import_settings_title = R.string.import_settings_title;
        public static final int import_success = R.string.import_successful;
        public static final int importing_settings_message = R.string.importing_settings_message;
        public static final int incompatible_platform = R.string.error_incompatible_platform;
        public static final int incompatible_product = R.string.error_incompatible_product;
        public static final int invalid_input = R.string.error_invalid_input;
        public static final int licensed_to_summary = R.string.licensed_to_summary;
        public static final int log_file_name = R.string.log_file_name;
        public static final int malformed_xml = R.string.error_malformed_xml;
        public static final int move_to_directory_level_up = R.string.move_to_directory_level_up;
        public static final int nix_download_url = R.string.nix_download_url;
        public static final int nix_info_default_text = R.string.nix_info_default_text;
        public static final int nix_info_surelock_text = R.string.nix_info_surelock_text;
        public static final int nix_info_surevideo_text = R.string.nix_info_surevideo_text;
        public static final int no_network = R.string.no_network;
        public static final int open_settings = R.string.open_settings;
        public static final int protocol_error_message = R.string.cloud_protocol_error;
        public static final int samsung_download_url = R.string.samsung_download_url;
        public static final int samsung_products_text = R.string.samsung_products_text;
        public static final int settings_file_empty = R.string.import_file_empty;
        public static final int settings_file_not_found = R.string.import_file_not_found;
        public static final int signage_title = R.string.signage_title;
        public static final int storage_not_mounted = R.string.storage_not_mounted;
        public static final int sureFoxDownloadUrl = R.string.sureFoxDownloadUrl;
        public static final int surefox_title = R.string.surefox_title;
        public static final int surelock_title = R.string.surelock_title;
        public static final int surelog_download_url = R.string.surelog_download_url;
        public static final int surevideo_title = R.string.surevideo_title;
        public static final int unknown_result = R.string.error_unknown;

        private string() {
        }
    }

    public static final class Strings {
        public static final int auto_import_file_title = R.string.auto_import_file_title;
        public static final int auto_import_interval_prefix = R.string.auto_import_interval_prefix;
        public static final int auto_import_interval_unit = R.string.auto_import_interval_unit;
        public static final int back_summary = R.string.back_summary;
        public static final int back_title = R.string.back_title;
        public static final int cancel = R.string.cancel;
        public static final int close_button = R.string.close_button;
        public static final int error_client_protocol = R.string.error_client_protocol;
        public static final int error_code_separator = R.string.error_code_separator;
        public static final int error_empty_xml = R.string.error_empty_xml;
        public static final int error_illegal_node = R.string.error_illegal_node;
        public static final int error_incompatible_platform = R.string.error_incompatible_platform;
        public static final int error_incompatible_product = R.string.error_incompatible_product;
        public static final int error_invalid_input = R.string.error_invalid_input;
        public static final int error_io = R.string.error_io;
        public static final int error_malformed_xml = R.string.error_malformed_xml;
        public static final int error_trial_limit_exceeded = R.string.error_trial_limit_exceeded;
        public static final int error_unknown = R.string.error_unknown;
        public static final int export_cancelled = R.string.export_cancelled;
        public static final int export_dialog_title = R.string.export_dialog_title;
        public static final int export_failed = R.string.export_failed;
        public static final int export_successful = R.string.export_successful;
        public static final int import_aborted = R.string.import_aborted;
        public static final int import_dialog_title = R.string.import_dialog_title;
        public static final int import_failed = R.string.import_failed;
        public static final int import_file_empty = R.string.import_file_empty;
        public static final int import_file_not_found = R.string.import_file_not_found;
        public static final int import_successful = R.string.import_successful;
        public static final int invalid_time_message = R.string.invalid_time_message;
        public static final int invalid_time_title = R.string.invalid_time_title;
        public static final int overwrite = R.string.overwrite;
        public static final int overwrite_message = R.string.overwrite_message;
        public static final int overwrite_title = R.string.overwrite_title;
        public static final int remote_import_error = R.string.remote_import_error;
        public static final int remote_import_error_title = R.string.remote_import_error_title;
        public static final int remote_import_message = R.string.remote_import_message;
        public static final int remote_import_title = R.string.remote_import_title;
        public static final int reset_confirm = R.string.reset_confirm;
        public static final int reset_message = R.string.reset_message;
        public static final int reset_name_default = R.string.reset_name_default;
        public static final int reset_name_nix = R.string.reset_name_nix;
        public static final int reset_name_surefox = R.string.reset_name_surefox;
        public static final int reset_name_surelock = R.string.reset_name_surelock;
        public static final int reset_name_surevideo = R.string.reset_name_surevideo;
        public static final int reset_title = R.string.reset_title;
        public static final int storage_not_mounted = R.string.storage_not_mounted;
        public static final int title_droidsignage_import_export = R.string.title_droidsignage_import_export;
        public static final int title_explorer_import_export = R.string.title_explorer_import_export;
        public static final int title_nix_import_export = R.string.title_nix_import_export;
        public static final int title_surefox_import_export = R.string.title_surefox_import_export;
        public static final int title_surelock_import_export = R.string.title_surelock_import_export;
        public static final int title_surevideo_import_export = R.string.title_surevideo_import_export;

        private Strings() {
        }
    }

    public static final class style {
        public static final int dialogTheme = R.style.dialog_theme;

        private style() {
        }
    }

    public static final class Styles {
        public static final int dialog_theme = R.style.dialog_theme;

        private Styles() {
        }
    }

    public static final class styleable {
        public static final int[] surePreference = R.styleable.surePreference;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int ex_import_export_advset = R.xml.ex_import_export_advset;
        public static final int license_key_info = R.xml.license_key_info;
        public static final int scheduledRestartSettings = R.xml.scheduled_restart_settings;
        public static final int warning_preferences = R.xml.warning_preferences;

        private xml() {
        }
    }

    public static final class Xml {
        public static final int import_export_settings = R.xml.import_export_settings;

        private Xml() {
        }
    }
}

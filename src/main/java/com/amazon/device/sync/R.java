package com.amazon.device.sync;

public final class R {
    public static final class attr {
    }
    public static final class anim {
        public static final int delay_fade_anim=0x7f040000;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int accountEntry=0x7f060001;
        public static final int accountText=0x7f06001a;
        public static final int accountsList=0x7f06001b;
        public static final int actionsList=0x7f060002;
        public static final int addButton=0x7f060026;
        public static final int addDatasetButton=0x7f060017;
        public static final int addNamespace=0x7f060020;
        public static final int addRecordButton=0x7f060011;
        public static final int apimageview=0x7f060005;
        public static final int apparentlayout=0x7f060003;
        public static final int approgressbar=0x7f060006;
        public static final int apspinner_progressbar=0x7f060000;
        public static final int apwebview=0x7f060004;
        public static final int clearRecordListButton=0x7f060028;
        public static final int createButton=0x7f06000c;
        public static final int dataCreationStatusLabel=0x7f060008;
        public static final int dataCreationStatusText=0x7f060009;
        public static final int dataCreationTitle=0x7f060007;
        public static final int datasetEntryText=0x7f06000d;
        public static final int datasetName=0x7f06000b;
        public static final int datasetNameTextView=0x7f06000e;
        public static final int datasets=0x7f060014;
        public static final int datasetsList=0x7f060019;
        public static final int datasetsStatusText=0x7f060016;
        public static final int datasetsStatusTextLabel=0x7f060015;
        public static final int enterNamespaceLabelId=0x7f06001c;
        public static final int invalidInputText=0x7f06000a;
        public static final int invalidNamespaceLabelId=0x7f06001d;
        public static final int keyLabel=0x7f060022;
        public static final int namespaceEntry=0x7f06001f;
        public static final int namespaceText=0x7f06001e;
        public static final int namespacesList=0x7f060021;
        public static final int newRecordList=0x7f06002a;
        public static final int newRecordListLabel=0x7f060029;
        public static final int recordEntryText=0x7f06002b;
        public static final int recordKey=0x7f060023;
        public static final int recordList=0x7f060013;
        public static final int recordValue=0x7f060025;
        public static final int singleDatasetStatusText=0x7f060010;
        public static final int singleDatasetStatusTextLabel=0x7f06000f;
        public static final int submitButton=0x7f060027;
        public static final int syncButton=0x7f060018;
        public static final int syncDatasetButton=0x7f060012;
        public static final int valueLabel=0x7f060024;
    }
    public static final class layout {
        public static final int account_entry=0x7f030000;
        public static final int action_dialog=0x7f030001;
        public static final int apwebviewlayout=0x7f030002;
        public static final int dataset_adder=0x7f030003;
        public static final int dataset_entry=0x7f030004;
        public static final int dataset_view=0x7f030005;
        public static final int datasetslist_view=0x7f030006;
        public static final int main=0x7f030007;
        public static final int namespace_dialog=0x7f030008;
        public static final int namespace_entry=0x7f030009;
        public static final int namespaces_list=0x7f03000a;
        public static final int record_adder=0x7f03000b;
        public static final int recordlist_entry=0x7f03000c;
    }
    public static final class style {
        public static final int fullscreen=0x7f080000;
    }
    public static final class string {
        public static final int accounts=0x7f070000;
        public static final int add_dataset=0x7f070001;
        public static final int add_namespaces=0x7f070002;
        public static final int add_record=0x7f070003;
        public static final int add_record_button_text=0x7f070004;
        public static final int back=0x7f070005;
        public static final int choose_dataset_action=0x7f070006;
        public static final int clear_records=0x7f070007;
        public static final int create=0x7f070008;
        public static final int create_dataset=0x7f070009;
        public static final int data_creation_status_label=0x7f07000a;
        public static final int dataset_name=0x7f07000b;
        public static final int datasets=0x7f07000c;
        public static final int enter_namespace_text=0x7f07000d;
        public static final int invalid_input_text=0x7f07000e;
        public static final int invalid_namespace_text=0x7f07000f;
        public static final int load_storage=0x7f070010;
        public static final int namespaces=0x7f070011;
        public static final int record_key=0x7f070012;
        public static final int record_list_label=0x7f070013;
        public static final int record_value=0x7f070014;
        public static final int submit=0x7f070015;
        public static final int sync_all_datasets=0x7f070016;
        public static final int sync_dataset=0x7f070017;
        public static final int title_activity_main=0x7f070018;
    }
    public static final class xml {
        public static final int dcp_class_configuration=0x7f050000;
        public static final int sso_class_configuration=0x7f050001;
    }
}

package com.google.firebase.icing;

public final class R {
  private R() {}

  public static final class attr {
    public static final int allowShortcuts = 0x7f030030;
    public static final int contentProviderUri = 0x7f030163;
    public static final int corpusId = 0x7f030174;
    public static final int corpusVersion = 0x7f030175;
    public static final int defaultIntentAction = 0x7f030190;
    public static final int defaultIntentActivity = 0x7f030191;
    public static final int defaultIntentData = 0x7f030192;
    public static final int documentMaxAgeSecs = 0x7f0301aa;
    public static final int featureType = 0x7f030201;
    public static final int indexPrefixes = 0x7f030269;
    public static final int inputEnabled = 0x7f030270;
    public static final int noIndex = 0x7f030399;
    public static final int paramName = 0x7f0303b1;
    public static final int paramValue = 0x7f0303b2;
    public static final int perAccountTemplate = 0x7f0303ba;
    public static final int schemaOrgProperty = 0x7f0303fb;
    public static final int schemaOrgType = 0x7f0303fc;
    public static final int searchEnabled = 0x7f030402;
    public static final int searchLabel = 0x7f030405;
    public static final int sectionContent = 0x7f030408;
    public static final int sectionFormat = 0x7f030409;
    public static final int sectionId = 0x7f03040a;
    public static final int sectionType = 0x7f03040b;
    public static final int sectionWeight = 0x7f03040c;
    public static final int semanticallySearchable = 0x7f030413;
    public static final int settingsDescription = 0x7f030415;
    public static final int sourceClass = 0x7f03043e;
    public static final int subsectionSeparator = 0x7f030469;
    public static final int toAddressesSection = 0x7f030502;
    public static final int trimmable = 0x7f030528;
    public static final int userInputSection = 0x7f03052e;
    public static final int userInputTag = 0x7f03052f;
    public static final int userInputValue = 0x7f030530;

    private attr() {}
  }

  public static final class id {
    public static final int contact = 0x7f0800b5;
    public static final int date = 0x7f0800c9;
    public static final int demote_common_words = 0x7f0800d0;
    public static final int demote_rfc822_hostnames = 0x7f0800d1;
    public static final int email = 0x7f0800fe;
    public static final int html = 0x7f080146;
    public static final int icon_uri = 0x7f080153;
    public static final int index_entity_types = 0x7f08015c;
    public static final int instant_message = 0x7f080161;
    public static final int intent_action = 0x7f080162;
    public static final int intent_activity = 0x7f080163;
    public static final int intent_data = 0x7f080164;
    public static final int intent_data_id = 0x7f080165;
    public static final int intent_extra_data = 0x7f080166;
    public static final int large_icon_uri = 0x7f08018c;
    public static final int match_global_nicknames = 0x7f0801bc;
    public static final int omnibox_title_section = 0x7f080214;
    public static final int omnibox_url_section = 0x7f080215;
    public static final int plain = 0x7f080230;
    public static final int rfc822 = 0x7f080247;
    public static final int text1 = 0x7f0802d7;
    public static final int text2 = 0x7f0802d8;
    public static final int thing_proto = 0x7f0802e8;
    public static final int url = 0x7f080338;

    private id() {}
  }

  public static final class styleable {
    public static final int Corpus_contentProviderUri = 0x00000000;
    public static final int Corpus_corpusId = 0x00000001;
    public static final int Corpus_corpusVersion = 0x00000002;
    public static final int Corpus_documentMaxAgeSecs = 0x00000003;
    public static final int Corpus_perAccountTemplate = 0x00000004;
    public static final int Corpus_schemaOrgType = 0x00000005;
    public static final int Corpus_semanticallySearchable = 0x00000006;
    public static final int Corpus_trimmable = 0x00000007;
    public static final int FeatureParam_paramName = 0x00000000;
    public static final int FeatureParam_paramValue = 0x00000001;
    public static final int GlobalSearchCorpus_allowShortcuts = 0x00000000;
    public static final int GlobalSearchSection_sectionContent = 0x00000000;
    public static final int GlobalSearchSection_sectionType = 0x00000001;
    public static final int GlobalSearch_defaultIntentAction = 0x00000000;
    public static final int GlobalSearch_defaultIntentActivity = 0x00000001;
    public static final int GlobalSearch_defaultIntentData = 0x00000002;
    public static final int GlobalSearch_searchEnabled = 0x00000003;
    public static final int GlobalSearch_searchLabel = 0x00000004;
    public static final int GlobalSearch_settingsDescription = 0x00000005;
    public static final int IMECorpus_inputEnabled = 0x00000000;
    public static final int IMECorpus_sourceClass = 0x00000001;
    public static final int IMECorpus_toAddressesSection = 0x00000002;
    public static final int IMECorpus_userInputSection = 0x00000003;
    public static final int IMECorpus_userInputTag = 0x00000004;
    public static final int IMECorpus_userInputValue = 0x00000005;
    public static final int SectionFeature_featureType = 0x00000000;
    public static final int Section_indexPrefixes = 0x00000000;
    public static final int Section_noIndex = 0x00000001;
    public static final int Section_schemaOrgProperty = 0x00000002;
    public static final int Section_sectionFormat = 0x00000003;
    public static final int Section_sectionId = 0x00000004;
    public static final int Section_sectionWeight = 0x00000005;
    public static final int Section_subsectionSeparator = 0x00000006;

    public static final int[] AppDataSearch = new int[] {};

    public static final int[] Corpus = new int[] {
        0x7f030163, 0x7f030174, 0x7f030175, 0x7f0301aa, 0x7f0303ba,
        0x7f0303fc, 0x7f030413, 0x7f030528
    };

    public static final int[] FeatureParam = new int[] {
        0x7f0303b1, 0x7f0303b2
    };

    public static final int[] GlobalSearch = new int[] {
        0x7f030190, 0x7f030191, 0x7f030192, 0x7f030402, 0x7f030405,
        0x7f030415
    };

    public static final int[] GlobalSearchCorpus = new int[] {
        0x7f030030
    };

    public static final int[] GlobalSearchSection = new int[] {
        0x7f030408, 0x7f03040b
    };

    public static final int[] IMECorpus = new int[] {
        0x7f030270, 0x7f03043e, 0x7f030502, 0x7f03052e, 0x7f03052f,
        0x7f030530
    };

    public static final int[] Section = new int[] {
        0x7f030269, 0x7f030399, 0x7f0303fb, 0x7f030409, 0x7f03040a,
        0x7f03040c, 0x7f030469
    };

    public static final int[] SectionFeature = new int[] {
        0x7f030201
    };

    private styleable() {}
  }
}

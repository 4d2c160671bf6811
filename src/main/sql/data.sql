-- The demo database: the statements DemoLogonProcess runs, in order (written to data.ser by the build).
-- HSQLDB 1.8 dialect. Tables tX hold the objects, tX_T their texts per language (fLanguage_ID),
-- vX join both per language, qX are derived views. Lock columns: fLockUser, fLockDate (day), fLockTime (second of day).

-- tables
CREATE TABLE tAbstractDocument (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fParentDocumentGroup_ID INTEGER,
    fPosition INTEGER
);
CREATE TABLE tAbstractKeyFigure (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIMS_ID INTEGER,
    fIsDeleted INTEGER,
    fKeyFigureGroup_ID INTEGER,
    fKeyFigureType_ID INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fPosition INTEGER
);
CREATE TABLE tAbstractProcessResource (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsOutput INTEGER,
    fProcessNode_ID INTEGER,
    fResource_ID INTEGER
);
CREATE TABLE tActivity (
    fID INTEGER NOT NULL PRIMARY KEY,
    fCurrency DOUBLE,
    fCurrency_ID INTEGER,
    fFont VARCHAR(255),
    fHyperLink VARCHAR(255),
    fPosition INTEGER,
    fProcess_ID INTEGER,
    fRulePosition INTEGER,
    fRuleShapeType INTEGER,
    fRuleType_ID INTEGER,
    fScaleFactor DOUBLE,
    fSubProcessNode_ID INTEGER,
    fTextColor INTEGER,
    fUnit1_ID INTEGER,
    fUnit2_ID INTEGER,
    fValue1 DOUBLE,
    fValue2 DOUBLE
);
CREATE TABLE tActivityDocument (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAbstractDocument_ID INTEGER,
    fActivity_ID INTEGER,
    fDocumentAction_ID INTEGER,
    fIsOutput INTEGER
);
CREATE TABLE tActivityDocument_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fArchiveInformation VARCHAR(255),
    fLID INTEGER,
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tActivityKeyFigure (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAbstractKeyFigure_ID INTEGER,
    fActivity_ID INTEGER,
    fKeyFigureRelevance_ID INTEGER,
    fReferenceTarget DOUBLE
);
CREATE TABLE tActivityKeyFigureValue (
    fActivityKeyFigure_ID INTEGER,
    fDate DATE,
    fTime VARCHAR(20),
    fValue DOUBLE
);
CREATE TABLE tActivityParticipant (
    fID INTEGER NOT NULL PRIMARY KEY,
    fActivitySequence_ID INTEGER,
    fActivity_ID INTEGER,
    fColor INTEGER,
    fParticipantFunction_ID INTEGER,
    fProcessParticipant_ID INTEGER,
    fWidth INTEGER
);
CREATE TABLE tActivityParticipant_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fText LONGVARCHAR,
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tActivityResource (
    fID INTEGER NOT NULL PRIMARY KEY,
    fActivity_ID INTEGER,
    fIsOutput INTEGER,
    fQuantity DOUBLE,
    fResource_ID INTEGER
);
CREATE TABLE tActivityRisc (
    fID INTEGER NOT NULL PRIMARY KEY,
    fActivityRiscAttribute_ID INTEGER,
    fActivityRiscGrade_ID INTEGER,
    fActivityRiscType_ID INTEGER,
    fActivity_ID INTEGER,
    fControlInterval INTEGER,
    fCriticalValueHigh DOUBLE,
    fCriticalValueLow DOUBLE,
    fCurrency_ID INTEGER,
    fIMS_ID INTEGER,
    fMaximumLoss DOUBLE,
    fOccurrenceProbability DOUBLE,
    fPeriod_ID INTEGER,
    fResponsible VARCHAR(255),
    fResponsibleParticipant_ID INTEGER,
    fResponsibleUser VARCHAR(255),
    fUnit_ID INTEGER
);
CREATE TABLE tActivityRiscAttribute (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER
);
CREATE TABLE tActivityRiscAttribute_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tActivityRiscType (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIMS_ID INTEGER,
    fIsDeleted INTEGER
);
CREATE TABLE tActivityRiscType_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tActivityRisc_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fAdjustmentMeasure VARCHAR(255),
    fAdjustmentMeasureLong LONGVARCHAR,
    fLID INTEGER,
    fPreventionMeasure VARCHAR(255),
    fPreventionMeasureLong LONGVARCHAR,
    fRisc VARCHAR(255),
    fRiscLong LONGVARCHAR,
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tActivitySequence (
    fID INTEGER NOT NULL PRIMARY KEY,
    fColor INTEGER,
    fDistance INTEGER,
    fFont VARCHAR(255),
    fFromActivity_ID INTEGER,
    fFromPosition INTEGER,
    fIsEnd INTEGER,
    fIsStart INTEGER,
    fProbability DOUBLE,
    fTextColor INTEGER,
    fToActivity_ID INTEGER,
    fToPosition INTEGER,
    fWidth INTEGER
);
CREATE TABLE tActivitySequence_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fCriteria LONGVARCHAR,
    fLID INTEGER,
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tActivity_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fAdditional1 VARCHAR(255),
    fAdditional2 VARCHAR(255),
    fAim LONGVARCHAR,
    fDescription LONGVARCHAR,
    fLID INTEGER,
    fName VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tArea (
    fID INTEGER NOT NULL PRIMARY KEY,
    fFont VARCHAR(255),
    fPosition INTEGER,
    fProcessMap_ID INTEGER,
    fRulePosition INTEGER,
    fRuleType_ID INTEGER,
    fScaleFactor DOUBLE,
    fTextColor INTEGER
);
CREATE TABLE tAreaSequence (
    fID INTEGER NOT NULL PRIMARY KEY,
    fColor INTEGER,
    fDistance INTEGER,
    fFont VARCHAR(255),
    fFromArea_ID INTEGER,
    fFromPosition INTEGER,
    fIsEnd INTEGER,
    fIsStart INTEGER,
    fProbability DOUBLE,
    fTextColor INTEGER,
    fToArea_ID INTEGER,
    fToPosition INTEGER,
    fWidth INTEGER
);
CREATE TABLE tAreaSequence_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fCriteria LONGVARCHAR,
    fLID INTEGER,
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tAreaShape (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAbstractDocument_ID INTEGER,
    fArea_ID INTEGER,
    fColor INTEGER,
    fColumn INTEGER,
    fColumnSpan INTEGER,
    fFont VARCHAR(255),
    fHyperlink VARCHAR(255),
    fManual_ID INTEGER,
    fProcessMap_ID INTEGER,
    fProcessNode_ID INTEGER,
    fRowSpan INTEGER,
    fScaleHorizontal DOUBLE,
    fScaleVertical DOUBLE,
    fShapeBoundType_ID INTEGER,
    fShapeType INTEGER,
    fTextAlignment_ID INTEGER,
    fTextColor INTEGER
);
CREATE TABLE tAreaShapeSequence (
    fID INTEGER NOT NULL PRIMARY KEY,
    fColor INTEGER,
    fDistance INTEGER,
    fFont VARCHAR(255),
    fFromAreaShape_ID INTEGER,
    fFromPosition INTEGER,
    fIsEnd INTEGER,
    fIsStart INTEGER,
    fProbability DOUBLE,
    fTextColor INTEGER,
    fToAreaShape_ID INTEGER,
    fToPosition INTEGER,
    fWidth INTEGER
);
CREATE TABLE tAreaShapeSequence_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fCriteria LONGVARCHAR,
    fLID INTEGER,
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tAreaShape_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fText LONGVARCHAR,
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tArea_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fName VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tAudit (
    fID INTEGER NOT NULL PRIMARY KEY,
    fLanguage_ID INTEGER,
    fActualAuditInput DOUBLE,
    fActualEndDate DATE,
    fActualMeasureInput DOUBLE,
    fActualStartDate DATE,
    fAuditCategory_ID INTEGER,
    fAuditGroup_ID INTEGER,
    fAuditType_ID INTEGER,
    fCloseMeetingDate DATE,
    fCloseMeetingParticipants VARCHAR(255),
    fCompleted DATE,
    fCompletor VARCHAR(255),
    fCreated DATE,
    fCreator VARCHAR(255),
    fDescription LONGVARCHAR,
    fIdentifier VARCHAR(255),
    fIMS_ID INTEGER,
    fInputUnit_ID INTEGER,
    fIsRepeatAudit INTEGER,
    fKickOffDate DATE,
    fKickOffParticipants VARCHAR(255),
    fLastAudit_ID INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fMaxAuditStatus_ID INTEGER,
    fMinAuditStatus_ID INTEGER,
    fNextAudit_ID INTEGER,
    fNormElement VARCHAR(255),
    fOtherContent LONGVARCHAR,
    fReleased DATE,
    fReleaser VARCHAR(255),
    fRepeatAudit_ID INTEGER,
    fTarget LONGVARCHAR,
    fTargetDate DATE,
    fTargetInput DOUBLE
);
CREATE TABLE tAuditAuditor (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAuditor_ID INTEGER,
    fAudit_ID INTEGER,
    fIsMainAuditor INTEGER
);
CREATE TABLE tAuditCategory (
    fID INTEGER NOT NULL PRIMARY KEY,
    fColor INTEGER,
    fIsDeleted INTEGER
);
CREATE TABLE tAuditCategory_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tAuditDocument (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAbstractDocument_ID INTEGER,
    fArchiveInformation VARCHAR(255),
    fAudit_ID INTEGER,
    fDocumentAction_ID INTEGER,
    fIsOutput INTEGER
);
CREATE TABLE tAuditGroup (
    fID INTEGER NOT NULL PRIMARY KEY,
    fColor INTEGER,
    fIsDeleted INTEGER
);
CREATE TABLE tAuditGroup_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tAuditManual (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAudit_ID INTEGER,
    fManual_ID INTEGER
);
CREATE TABLE tAuditor (
    fID INTEGER NOT NULL PRIMARY KEY,
    fFamilyName VARCHAR(255),
    fFirstName VARCHAR(255),
    fIsDeleted INTEGER,
    fIsExtern INTEGER,
    fOrganisation VARCHAR(255),
    fUser VARCHAR(255)
);
CREATE TABLE tAuditProcessNode (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAudit_ID INTEGER,
    fProcessNode_ID INTEGER
);
CREATE TABLE tAuditStatus (
    fID INTEGER NOT NULL PRIMARY KEY,
    fCode VARCHAR(255),
    fColor INTEGER,
    fIsDeleted INTEGER
);
CREATE TABLE tAuditStatus_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tAuditType (
    fID INTEGER NOT NULL PRIMARY KEY,
    fColor INTEGER,
    fIsDeleted INTEGER
);
CREATE TABLE tAuditType_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tAuthority (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAuthorization VARCHAR(255),
    fManual_ID INTEGER,
    fProcessMap_ID INTEGER
);
CREATE TABLE tAuthority_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fName VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tBinaryData (
    fID INTEGER NOT NULL PRIMARY KEY,
    fData LONGVARBINARY,
    fSize INTEGER
);
CREATE TABLE tChapter (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAbstractDocument_ID INTEGER,
    fIsText INTEGER,
    fProcessMap_ID INTEGER,
    fProcessNode_ID INTEGER,
    fSubreport_ID INTEGER
);
CREATE TABLE tChapterTree (
    fID INTEGER NOT NULL PRIMARY KEY,
    fChapter_ID INTEGER,
    fManual_ID INTEGER,
    fParentChapter_ID INTEGER,
    fPosition INTEGER
);
CREATE TABLE tChapter_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fPath VARCHAR(255),
    fText LONGVARCHAR,
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tCurrency (
    fID INTEGER NOT NULL PRIMARY KEY,
    fExchangeCurrency_ID INTEGER,
    fExchangeRate DOUBLE,
    fIsDeleted INTEGER
);
CREATE TABLE tCurrency_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tDocument (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAbstractDocument_ID INTEGER,
    fArchivator VARCHAR(255),
    fArchived DATE,
    fArchivedUntil DATE,
    fArchiveUser VARCHAR(255),
    fAudited DATE,
    fAuditor VARCHAR(255),
    fAuditUser VARCHAR(255),
    fCreated DATE,
    fCreateUser VARCHAR(255),
    fCreator VARCHAR(255),
    fDocumentStatus_ID INTEGER,
    fDocumentSystem_ID INTEGER,
    fDocumentType_ID INTEGER,
    fIMS_ID INTEGER,
    fLID INTEGER,
    fNumber VARCHAR(255),
    fPublisher VARCHAR(255),
    fReleased DATE,
    fReleaser VARCHAR(255),
    fReleaseUser VARCHAR(255),
    fResponsible VARCHAR(255),
    fResponsibleParticipant_ID INTEGER,
    fResponsibleUser VARCHAR(255),
    fScope_ID INTEGER,
    fValidUntil DATE,
    fVersion INTEGER
);
CREATE TABLE tDocumentAction (
    fID INTEGER NOT NULL PRIMARY KEY,
    fCode VARCHAR(255),
    fColor INTEGER,
    fIsDeleted INTEGER
);
CREATE TABLE tDocumentAction_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tDocumentGroup (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255)
);
CREATE TABLE tDocumentGroup_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tDocumentMailingList (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAddressBook_ID INTEGER,
    fDocument_ID INTEGER,
    fMailAddress VARCHAR(255),
    fName VARCHAR(255),
    fParticipant_ID INTEGER,
    fUser VARCHAR(255)
);
CREATE TABLE tDocumentStatus (
    fID INTEGER NOT NULL PRIMARY KEY,
    fCode VARCHAR(255),
    fColor INTEGER,
    fIsDeleted INTEGER
);
CREATE TABLE tDocumentStatus_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tDocumentSystem (
    fID INTEGER NOT NULL PRIMARY KEY,
    fDocumentSystemType_ID INTEGER,
    fIsDeleted INTEGER
);
CREATE TABLE tDocumentSystem_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tDocumentTree (
    fID INTEGER NOT NULL PRIMARY KEY,
    fDocumentGroup_ID INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fParentDocumentGroup_ID INTEGER,
    fPosition INTEGER
);
CREATE TABLE tDocumentType (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER
);
CREATE TABLE tDocumentType_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tDocument_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fBinaryData_ID INTEGER,
    fChanges LONGVARCHAR,
    fKeywords LONGVARCHAR,
    fLastChanged DATE,
    fLastChangeUser VARCHAR(255),
    fLastEditor VARCHAR(255),
    fLID INTEGER,
    fPath VARCHAR(255),
    fTitle VARCHAR(255),
    fTopic VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tExportLayout (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAllowedTypes INTEGER,
    fIsDeleted INTEGER,
    fIsExtern INTEGER,
    fIsLocked INTEGER,
    fXSL LONGVARCHAR
);
CREATE TABLE tExportLayout_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tExportProperty (
    fID INTEGER NOT NULL PRIMARY KEY,
    fExportSchema_ID INTEGER,
    fKey VARCHAR(255)
);
CREATE TABLE tExportSchema (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAlignment INTEGER,
    fBinaryData_ID INTEGER,
    fBottomDistance INTEGER,
    fExportLayout_ID INTEGER,
    fExportPath VARCHAR(255),
    fFontHead1 VARCHAR(255),
    fFontHead2 VARCHAR(255),
    fFontHead3 VARCHAR(255),
    fFrameHeight INTEGER,
    fHeight INTEGER,
    fLeftFeed INTEGER,
    fLogoLink VARCHAR(255),
    fLogoPath VARCHAR(255),
    fRightFeed INTEGER,
    fTopDistance INTEGER,
    fType VARCHAR(255),
    fWidth INTEGER
);
CREATE TABLE tExportSchema_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fName VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tFavorite (
    fID INTEGER NOT NULL PRIMARY KEY,
    fFavoriteType_ID INTEGER,
    fReferenceID INTEGER,
    fText LONGVARCHAR,
    fUser_ID INTEGER
);
CREATE TABLE tGlobal (
    fID INTEGER NOT NULL PRIMARY KEY,
    fBinaryData_ID INTEGER,
    fIsDeleted INTEGER,
    fKey VARCHAR(255),
    fText LONGVARCHAR,
    fValue INTEGER
);
CREATE TABLE tGlobal_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tIMS (
    fID INTEGER NOT NULL PRIMARY KEY,
    fCode VARCHAR(255),
    fColor INTEGER,
    fIsDeleted INTEGER
);
CREATE TABLE tIMS_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tInspection (
    fID INTEGER NOT NULL PRIMARY KEY,
    fActivityAim VARCHAR(255),
    fActivityDescription LONGVARCHAR,
    fActivityPosition INTEGER,
    fActivityShortText VARCHAR(255),
    fAuditStatus_ID INTEGER,
    fAudit_ID INTEGER,
    fCallForAction LONGVARCHAR,
    fComments LONGVARCHAR,
    fCompletionDate DATE,
    fDiscrepancyKeyFigure DOUBLE,
    fDiscrepancyText LONGVARCHAR,
    fInspectionGrade_ID INTEGER,
    fInspectionPriority_ID INTEGER,
    fInspectionReference_ID INTEGER,
    fIsRepeatAuditRelevance INTEGER,
    fIsResultOK INTEGER,
    fPosition INTEGER,
    fProcessResponsibility VARCHAR(255),
    fProcessResponsible VARCHAR(255),
    fProcessText LONGVARCHAR,
    fRuleType_ID INTEGER
);
CREATE TABLE tInspectionDocument (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAction VARCHAR(255),
    fArchiveInformation VARCHAR(255),
    fIMS VARCHAR(255),
    fInspection_ID INTEGER,
    fIsActivity INTEGER,
    fIsOutput INTEGER,
    fPath VARCHAR(255),
    fSystem VARCHAR(255),
    fSystemType VARCHAR(255),
    fTitle VARCHAR(255),
    fType VARCHAR(255)
);
CREATE TABLE tInspectionKeyFigure (
    fID INTEGER NOT NULL PRIMARY KEY,
    fGlobalTarget DOUBLE,
    fIMS VARCHAR(255),
    fInspection_ID INTEGER,
    fIsActivity INTEGER,
    fKeyFigure VARCHAR(255),
    fKeyFigureRelevance_ID INTEGER,
    fTargetValue DOUBLE,
    fType VARCHAR(255),
    fUnit VARCHAR(255),
    fValidFrom VARCHAR(255)
);
CREATE TABLE tInspectionParticipant (
    fID INTEGER NOT NULL PRIMARY KEY,
    fInspection_ID INTEGER,
    fParticipant VARCHAR(255),
    fParticipantFunction_ID INTEGER,
    fText LONGVARCHAR
);
CREATE TABLE tInspectionReference (
    fID INTEGER NOT NULL PRIMARY KEY,
    fDocument_ID INTEGER,
    fParticipantResource_ID INTEGER,
    fProcess_ID INTEGER,
    fUserResource_ID INTEGER
);
CREATE TABLE tInspectionResource (
    fID INTEGER NOT NULL PRIMARY KEY,
    fCategory VARCHAR(255),
    fInspection_ID INTEGER,
    fIsActivity INTEGER,
    fIsOutput INTEGER,
    fQuantity DOUBLE,
    fResource VARCHAR(255),
    fType VARCHAR(255),
    fUnit VARCHAR(255)
);
CREATE TABLE tInspectionRisc (
    fID INTEGER NOT NULL PRIMARY KEY,
    fActivityRiscAttribute VARCHAR(255),
    fActivityRiscGrade_ID INTEGER,
    fActivityRiscType VARCHAR(255),
    fAdjustmentMeasure VARCHAR(255),
    fAdjustmentMeasureLong LONGVARCHAR,
    fControlInterval INTEGER,
    fCriticalValueHigh DOUBLE,
    fCriticalValueLow DOUBLE,
    fCurrency DOUBLE,
    fIMS VARCHAR(255),
    fIMSID INTEGER,
    fInspection_ID INTEGER,
    fMaximumLoss DOUBLE,
    fOccurrenceProbability DOUBLE,
    fPeriod VARCHAR(255),
    fPreventionMeasure VARCHAR(255),
    fPreventionMeasureLong LONGVARCHAR,
    fResponsible VARCHAR(255),
    fResponsibleType VARCHAR(255),
    fRisc VARCHAR(255),
    fRiscLong LONGVARCHAR,
    fUnit VARCHAR(255)
);
CREATE TABLE tInspectionSequence (
    fID INTEGER NOT NULL PRIMARY KEY,
    fInspection_ID INTEGER,
    fIsAncestor INTEGER,
    fRelatedActivity VARCHAR(255),
    fText LONGVARCHAR
);
CREATE TABLE tInventoryResource (
    fID INTEGER NOT NULL PRIMARY KEY,
    fCertificationDate DATE,
    fName VARCHAR(255),
    fResource_ID INTEGER
);
CREATE TABLE tKeyFigure (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAbstractKeyFigure_ID INTEGER,
    fCheckFrequency INTEGER,
    fPeriod_ID INTEGER,
    fResponsible VARCHAR(255),
    fResponsibleParticipant_ID INTEGER,
    fResponsibleUser VARCHAR(255),
    fTargetValue DOUBLE,
    fUnit_ID INTEGER,
    fValidFrom DATE,
    fVersion INTEGER
);
CREATE TABLE tKeyFigureGroup (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255)
);
CREATE TABLE tKeyFigureGroup_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tKeyFigureTree (
    fID INTEGER NOT NULL PRIMARY KEY,
    fKeyFigureGroup_ID INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fParentKeyFigureGroup_ID INTEGER,
    fPosition INTEGER
);
CREATE TABLE tKeyFigureType (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER
);
CREATE TABLE tKeyFigureType_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tKeyFigureValue (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAbstractKeyFigure_ID INTEGER,
    fDate DATE,
    fTime VARCHAR(20),
    fValue DOUBLE
);
CREATE TABLE tKeyFigure_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fDescription LONGVARCHAR,
    fLID INTEGER,
    fMeasure VARCHAR(255),
    fName VARCHAR(255),
    fSource VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tLanguage (
    fID INTEGER NOT NULL PRIMARY KEY,
    fCode VARCHAR(255),
    fIsDeleted INTEGER
);
CREATE TABLE tLanguage_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tLockTable (
    fID INTEGER NOT NULL PRIMARY KEY,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255)
);
CREATE TABLE tMail (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAudit_ID INTEGER,
    fCreatedText LONGVARCHAR,
    fDocument_ID INTEGER,
    fEditableText LONGVARCHAR,
    fIsCreatedTextActive INTEGER,
    fIsEditableTextActive INTEGER,
    fIsRead INTEGER,
    fIsReSent INTEGER,
    fIsSent INTEGER,
    fKeyFigure_ID INTEGER,
    fMeasure_ID INTEGER,
    fProcess_ID INTEGER,
    fReSendDate DATE,
    fResource_ID INTEGER,
    fSendDate DATE,
    fSenderMailAddress VARCHAR(255),
    fSenderName VARCHAR(255),
    fSenderUser VARCHAR(255),
    fSubject VARCHAR(255),
    fTargetDateType_ID INTEGER,
    fUserAction_ID INTEGER
);
CREATE TABLE tMailRecipient (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsRead INTEGER,
    fMailAddress VARCHAR(255),
    fMail_ID INTEGER,
    fName VARCHAR(255),
    fParticipant_ID INTEGER,
    fUser VARCHAR(255)
);
CREATE TABLE tMailTemplate (
    fID INTEGER NOT NULL PRIMARY KEY,
    fCreatedText LONGVARCHAR,
    fEditableText LONGVARCHAR,
    fIsActive INTEGER,
    fIsCreatedTextActive INTEGER,
    fIsCreateTask INTEGER,
    fIsEditableTextActive INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fPeriodCount INTEGER,
    fPeriod_ID INTEGER,
    fSenderVariable_ID INTEGER,
    fSubject VARCHAR(255),
    fTargetDateType_ID INTEGER
);
CREATE TABLE tMailTemplateRecipient (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAddressBook_ID INTEGER,
    fMailAddress VARCHAR(255),
    fMailTemplate_ID INTEGER,
    fName VARCHAR(255),
    fParticipant_ID INTEGER,
    fUser VARCHAR(255),
    fVariable_ID INTEGER
);
CREATE TABLE tManual (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER,
    fIsReleased INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fManualGroup_ID INTEGER,
    fManualType_ID INTEGER,
    fPosition INTEGER
);
CREATE TABLE tManualGroup (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255)
);
CREATE TABLE tManualGroup_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tManualTree (
    fID INTEGER NOT NULL PRIMARY KEY,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fManualGroup_ID INTEGER,
    fParentManualGroup_ID INTEGER,
    fPosition INTEGER
);
CREATE TABLE tManual_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fExportPath VARCHAR(255),
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tMeasure (
    fID INTEGER NOT NULL PRIMARY KEY,
    fActualInput DOUBLE,
    fComments LONGVARCHAR,
    fCompletionDate DATE,
    fCreateUser VARCHAR(255),
    fEMail VARCHAR(255),
    fInfoTo VARCHAR(255),
    fInputUnit_ID INTEGER,
    fInspection_ID INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fMeasureToTake LONGVARCHAR,
    fResponsible VARCHAR(255),
    fResponsibleParticipant_ID INTEGER,
    fResponsibleUser VARCHAR(255),
    fTargetInput DOUBLE
);
CREATE TABLE tMonitoringObject (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER
);
CREATE TABLE tMonitoringObjectVariable (
    fMonitoringObject_ID INTEGER,
    fVariable_ID INTEGER
);
CREATE TABLE tMonitoringObject_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tOrganizationUnit (
    fID INTEGER NOT NULL PRIMARY KEY,
    fBinaryData_ID INTEGER,
    fIsDeleted INTEGER
);
CREATE TABLE tOrganizationUnit_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tParticipant (
    fID INTEGER NOT NULL PRIMARY KEY,
    fColor INTEGER,
    fEMail VARCHAR(255),
    fIsDeleted INTEGER,
    fIsHidden INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fOrganizationUnit_ID INTEGER,
    fRoleAttribute1_ID INTEGER,
    fRoleAttribute2_ID INTEGER,
    fRoleAttribute3_ID INTEGER,
    fRoleAttribute4_ID INTEGER,
    fRoleAttribute5_ID INTEGER
);
CREATE TABLE tParticipantDocument (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAbstractDocument_ID INTEGER,
    fDocumentAction_ID INTEGER,
    fIsOutput INTEGER,
    fParticipant_ID INTEGER
);
CREATE TABLE tParticipantDocument_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fArchiveInformation VARCHAR(255),
    fLID INTEGER,
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tParticipantFunction (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER
);
CREATE TABLE tParticipantFunction_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tParticipantResource (
    fID INTEGER NOT NULL PRIMARY KEY,
    fCertificationDate DATE,
    fName VARCHAR(255),
    fParticipant_ID INTEGER,
    fResource_ID INTEGER
);
CREATE TABLE tParticipantTree (
    fID INTEGER NOT NULL PRIMARY KEY,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fParentParticipant_ID INTEGER,
    fParticipant_ID INTEGER,
    fPosition INTEGER
);
CREATE TABLE tParticipant_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tPartOfProcess (
    fID INTEGER NOT NULL PRIMARY KEY,
    fFirstActivity_ID INTEGER,
    fFont VARCHAR(255),
    fLastActivity_ID INTEGER,
    fRulePosition INTEGER,
    fScaleFactor DOUBLE,
    fTextColor INTEGER
);
CREATE TABLE tPartOfProcess_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fName VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tPeriod (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER
);
CREATE TABLE tPeriod_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tProcess (
    fID INTEGER NOT NULL PRIMARY KEY,
    fArchivator VARCHAR(255),
    fArchived DATE,
    fArchivedUntil DATE,
    fArchiveUser VARCHAR(255),
    fAudited DATE,
    fAuditor VARCHAR(255),
    fAuditUser VARCHAR(255),
    fCreated DATE,
    fCreateUser VARCHAR(255),
    fCreator VARCHAR(255),
    fCurrency DOUBLE,
    fCurrency_ID INTEGER,
    fDetailOptions INTEGER,
    fDocumentStatus_ID INTEGER,
    fDocument_ID INTEGER,
    fIsDeleted INTEGER,
    fNumber VARCHAR(255),
    fProcessCustomer VARCHAR(255),
    fProcessCustomerParticipant_ID INTEGER,
    fProcessCustomerUser VARCHAR(255),
    fProcessNode_ID INTEGER,
    fProcessOwner VARCHAR(255),
    fProcessOwnerParticipant_ID INTEGER,
    fProcessOwnerUser VARCHAR(255),
    fProResponsibleParticipant_ID INTEGER,
    fPublisher VARCHAR(255),
    fReleased DATE,
    fReleaser VARCHAR(255),
    fReleaseStart DATE,
    fReleaseUser VARCHAR(255),
    fResponsible VARCHAR(255),
    fResponsibleParticipant_ID INTEGER,
    fResponsibleUser VARCHAR(255),
    fScaleActivities INTEGER,
    fScaleActivity INTEGER,
    fScaleDocument INTEGER,
    fScaleFlow INTEGER,
    fScaleHeader INTEGER,
    fScaleKeyFigure INTEGER,
    fScaleNumber INTEGER,
    fScaleParticipant INTEGER,
    fScaleParticipants INTEGER,
    fScalePoP INTEGER,
    fScaleResource INTEGER,
    fScaleSystem INTEGER,
    fScaleTitle INTEGER,
    fScope_ID INTEGER,
    fUnit1_ID INTEGER,
    fUnit2_ID INTEGER,
    fValidUntil DATE,
    fValue1 DOUBLE,
    fValue2 DOUBLE,
    fVersion INTEGER,
    fView INTEGER,
    fZoom INTEGER
);
CREATE TABLE tProcessBinaryData (
    fID INTEGER NOT NULL PRIMARY KEY,
    fBinaryData_ID INTEGER,
    fProcess_ID INTEGER
);
CREATE TABLE tProcessDocument (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAbstractDocument_ID INTEGER,
    fDocumentAction_ID INTEGER,
    fIsOutput INTEGER,
    fProcess_ID INTEGER
);
CREATE TABLE tProcessDocument_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fArchiveInformation VARCHAR(255),
    fLID INTEGER,
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tProcessMailingList (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAddressBook_ID INTEGER,
    fMailAddress VARCHAR(255),
    fName VARCHAR(255),
    fParticipant_ID INTEGER,
    fProcess_ID INTEGER,
    fUser VARCHAR(255)
);
CREATE TABLE tProcessMap (
    fID INTEGER NOT NULL PRIMARY KEY,
    fColumnCount INTEGER,
    fIsDeleted INTEGER,
    fIsReleased INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fPosition INTEGER,
    fProcessMapGroup_ID INTEGER,
    fView INTEGER,
    fZoomFactor INTEGER
);
CREATE TABLE tProcessMapColumn (
    fID INTEGER NOT NULL PRIMARY KEY,
    fPosition INTEGER,
    fProcessMap_ID INTEGER,
    fScaleFactor DOUBLE
);
CREATE TABLE tProcessMapGroup (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255)
);
CREATE TABLE tProcessMapGroup_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tProcessMapTree (
    fID INTEGER NOT NULL PRIMARY KEY,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fParentProcessMapGroup_ID INTEGER,
    fPosition INTEGER,
    fProcessMapGroup_ID INTEGER
);
CREATE TABLE tProcessMap_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fExportPath VARCHAR(255),
    fLID INTEGER,
    fName VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tProcessNode (
    fID INTEGER NOT NULL PRIMARY KEY,
    fHasOwnACL INTEGER,
    fIsDeleted INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255)
);
CREATE TABLE tProcessNodeACL (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsChangeACL INTEGER,
    fIsEditor INTEGER,
    fIsReader INTEGER,
    fIsReleaser INTEGER,
    fProcessNode_ID INTEGER,
    fUserGroup_ID INTEGER,
    fUser_ID INTEGER,
    fValidFrom DATE,
    fValidTo DATE
);
CREATE TABLE tProcessNodeKeyFigure (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAbstractKeyFigure_ID INTEGER,
    fDeletedDate DATE,
    fProcessNode_ID INTEGER
);
CREATE TABLE tProcessNodeKeyFigureValue (
    fID INTEGER NOT NULL PRIMARY KEY,
    fDate DATE,
    fProcessNodeKeyFigure_ID INTEGER,
    fTime VARCHAR(20),
    fValue DOUBLE
);
CREATE TABLE tProcessNodeKeyFigureVersion (
    fID INTEGER NOT NULL PRIMARY KEY,
    fKeyFigureRelevance_ID INTEGER,
    fProcessNodeKeyFigure_ID INTEGER,
    fReferenceTarget DOUBLE,
    fValidFrom DATE,
    fVersion INTEGER
);
CREATE TABLE tProcessNode_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tProcessParticipant (
    fID INTEGER NOT NULL PRIMARY KEY,
    fFont VARCHAR(255),
    fParticipant_ID INTEGER,
    fPosition INTEGER,
    fProcess_ID INTEGER,
    fScaleFactor DOUBLE,
    fTextColor INTEGER
);
CREATE TABLE tProcessReleaseUser (
    fID INTEGER NOT NULL PRIMARY KEY,
    fComment LONGVARCHAR,
    fProcess_ID INTEGER,
    fReleaseDate DATE,
    fUser VARCHAR(255)
);
CREATE TABLE tProcessResource (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAbstractProcessResource_ID INTEGER,
    fIsDeleted INTEGER,
    fProcess_ID INTEGER,
    fQuantity DOUBLE
);
CREATE TABLE tProcessResourceAbstractPR (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAbstractProcessResource_ID INTEGER,
    fIsExtern INTEGER,
    fProcessResource_ID INTEGER
);
CREATE TABLE tProcessTree (
    fID INTEGER NOT NULL PRIMARY KEY,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fParentProcessNode_ID INTEGER,
    fPosition INTEGER,
    fProcessNode_ID INTEGER
);
CREATE TABLE tProcess_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fAdditional1 VARCHAR(255),
    fAdditional2 VARCHAR(255),
    fChanges LONGVARCHAR,
    fExportPath VARCHAR(255),
    fKeywords LONGVARCHAR,
    fLastChanged DATE,
    fLastChangeUser VARCHAR(255),
    fLastEditor VARCHAR(255),
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fResponsibility VARCHAR(255),
    fShortText VARCHAR(255),
    fTitle VARCHAR(255),
    fTopic VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tRegion (
    fID INTEGER NOT NULL PRIMARY KEY,
    fFirstArea_ID INTEGER,
    fFont VARCHAR(255),
    fLastArea_ID INTEGER,
    fRulePosition INTEGER,
    fScaleFactor DOUBLE,
    fTextColor INTEGER
);
CREATE TABLE tRegion_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fName VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tReport (
    fID INTEGER NOT NULL PRIMARY KEY,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fOptions INTEGER,
    fPosition INTEGER,
    fRights INTEGER,
    fViewName VARCHAR(255)
);
CREATE TABLE tReportField (
    fID INTEGER NOT NULL PRIMARY KEY,
    fColumnName VARCHAR(255),
    fGlobal_ID INTEGER,
    fIsShown INTEGER,
    fPosition INTEGER,
    fReportFieldHyperlinkType_ID INTEGER,
    fReportFieldSortType_ID INTEGER,
    fReport_ID INTEGER,
    fSize INTEGER,
    fType VARCHAR(255),
    fView VARCHAR(255)
);
CREATE TABLE tReportField_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fName VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tReport_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fName VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tResource (
    fID INTEGER NOT NULL PRIMARY KEY,
    fCertificatePeriod_ID INTEGER,
    fCertificateValidity INTEGER,
    fCurrency DOUBLE,
    fCurrency_ID INTEGER,
    fIsDeleted INTEGER,
    fIsSkill INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fParentResourceGroup_ID INTEGER,
    fPosition INTEGER,
    fProcessNode_ID INTEGER,
    fResourceCategory_ID INTEGER,
    fResourceType_ID INTEGER,
    fResponsible VARCHAR(255),
    fResponsibleParticipant_ID INTEGER,
    fResponsibleUser VARCHAR(255),
    fUnit1_ID INTEGER,
    fUnit2_ID INTEGER,
    fUnit_ID INTEGER,
    fValue1 DOUBLE,
    fValue2 DOUBLE
);
CREATE TABLE tResourceCategory (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER
);
CREATE TABLE tResourceCategory_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tResourceDocument (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAbstractDocument_ID INTEGER,
    fDocumentAction_ID INTEGER,
    fIsOutput INTEGER,
    fResource_ID INTEGER
);
CREATE TABLE tResourceDocument_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fArchiveInformation VARCHAR(255),
    fLID INTEGER,
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tResourceGroup (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255)
);
CREATE TABLE tResourceGroup_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tResourceTree (
    fID INTEGER NOT NULL PRIMARY KEY,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fParentResourceGroup_ID INTEGER,
    fPosition INTEGER,
    fResourceGroup_ID INTEGER
);
CREATE TABLE tResourceType (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER,
    fResourceCategory_ID INTEGER
);
CREATE TABLE tResourceType_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tResource_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fAdditional1 VARCHAR(255),
    fAdditional2 VARCHAR(255),
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tRoleAttribute (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER,
    fRoleAttributeType_ID INTEGER
);
CREATE TABLE tRoleAttribute_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tScope (
    fID INTEGER NOT NULL PRIMARY KEY,
    fLanguage_ID INTEGER,
    fIsDeleted INTEGER,
    fLID INTEGER
);
CREATE TABLE tScope_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tSubreport (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsLocked INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fReport_ID INTEGER
);
CREATE TABLE tSubreportCondition (
    fID INTEGER NOT NULL PRIMARY KEY,
    fConditionRelationType_ID INTEGER,
    fConditionType_ID INTEGER,
    fParentSubreportCondition_ID INTEGER,
    fSubreportField_ID INTEGER,
    fSubreport_ID INTEGER,
    fValue VARCHAR(255)
);
CREATE TABLE tSubreportField (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsShown INTEGER,
    fPosition INTEGER,
    fReportFieldHyperlinkType_ID INTEGER,
    fReportFieldSortType_ID INTEGER,
    fReportField_ID INTEGER,
    fSize INTEGER,
    fSubreport_ID INTEGER
);
CREATE TABLE tSubreportField_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fName VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tSubreport_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fName VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tTargetDateType (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER,
    fMonitoringObject_ID INTEGER
);
CREATE TABLE tTargetDateType_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tText (
    fID INTEGER NOT NULL PRIMARY KEY,
    fLanguage_ID INTEGER,
    fKey VARCHAR(255),
    fShortText VARCHAR(255),
    fText LONGVARCHAR
);
CREATE TABLE tUAMailTemplateRecipient (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAddressBook_ID INTEGER,
    fMailAddress VARCHAR(255),
    fName VARCHAR(255),
    fParticipant_ID INTEGER,
    fUser VARCHAR(255),
    fUserActionMailTemplate_ID INTEGER,
    fVariable_ID INTEGER
);
CREATE TABLE tUnit (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER
);
CREATE TABLE tUnit_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tUser (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAuthority_ID INTEGER,
    fClientIP VARCHAR(255),
    fClientName VARCHAR(255),
    fEMail VARCHAR(255),
    fFamilyName VARCHAR(255),
    fFirstName VARCHAR(255),
    fLastLogon DATE,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLogonTime VARCHAR(20),
    fName VARCHAR(255),
    fSalutation VARCHAR(255)
);
CREATE TABLE tUserAction (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER,
    fMonitoringObject_ID INTEGER
);
CREATE TABLE tUserActionMailTemplate (
    fID INTEGER NOT NULL PRIMARY KEY,
    fCreatedText LONGVARCHAR,
    fEditableText LONGVARCHAR,
    fIsActive INTEGER,
    fIsCreatedTextActive INTEGER,
    fIsEditableTextActive INTEGER,
    fLockDate INTEGER,
    fLockTime INTEGER,
    fLockUser VARCHAR(255),
    fSenderVariable_ID INTEGER,
    fSubject VARCHAR(255),
    fUserAction_ID INTEGER
);
CREATE TABLE tUserAction_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tUserGroup (
    fID INTEGER NOT NULL PRIMARY KEY,
    fAuthority_ID INTEGER,
    fIsDeleted INTEGER,
    fManual_ID INTEGER,
    fProcessMap_ID INTEGER
);
CREATE TABLE tUserGroupUser (
    fID INTEGER NOT NULL PRIMARY KEY,
    fUserGroup_ID INTEGER,
    fUser_ID INTEGER
);
CREATE TABLE tUserGroup_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);
CREATE TABLE tUserParticipant (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeputy INTEGER,
    fIsInfo INTEGER,
    fParticipant_ID INTEGER,
    fUser_ID INTEGER,
    fValidFrom DATE,
    fValidTo DATE
);
CREATE TABLE tUserResource (
    fID INTEGER NOT NULL PRIMARY KEY,
    fCertificationDate DATE,
    fResource_ID INTEGER,
    fUser_ID INTEGER
);
CREATE TABLE tVariable (
    fID INTEGER NOT NULL PRIMARY KEY,
    fIsDeleted INTEGER,
    fIsPerson INTEGER
);
CREATE TABLE tVariable_T (
    fID INTEGER,
    fLanguage_ID INTEGER,
    fLID INTEGER,
    fLongText LONGVARCHAR,
    fShortText VARCHAR(255),
    PRIMARY KEY (fID, fLanguage_ID)
);

-- views: an object with its texts in one language
CREATE VIEW vActivity AS SELECT tActivity.fID, tActivity_T.fAdditional1, tActivity_T.fAdditional2, tActivity_T.fAim, tActivity_T.fDescription, tActivity_T.fLanguage_ID, tActivity_T.fName, tActivity.fProcess_ID FROM tActivity, tActivity_T WHERE tActivity.fID = tActivity_T.fID;
CREATE VIEW vActivityDocument AS SELECT tActivityDocument.fID, tActivityDocument.fAbstractDocument_ID, tActivityDocument.fActivity_ID, tActivityDocument_T.fArchiveInformation, tActivityDocument.fDocumentAction_ID, tActivityDocument.fIsOutput, tActivityDocument_T.fLanguage_ID FROM tActivityDocument, tActivityDocument_T WHERE tActivityDocument.fID = tActivityDocument_T.fID;
CREATE VIEW vActivityParticipant AS SELECT tActivityParticipant.fID, tActivityParticipant.fActivitySequence_ID, tActivityParticipant.fActivity_ID, tActivityParticipant.fColor, tActivityParticipant_T.fLanguage_ID, tActivityParticipant.fParticipantFunction_ID, tActivityParticipant.fProcessParticipant_ID, tActivityParticipant_T.fText, tActivityParticipant.fWidth FROM tActivityParticipant, tActivityParticipant_T WHERE tActivityParticipant.fID = tActivityParticipant_T.fID;
CREATE VIEW vActivityRisc AS SELECT tActivityRisc.fID, tActivityRisc.fActivityRiscAttribute_ID, tActivityRisc.fActivityRiscGrade_ID, tActivityRisc.fActivityRiscType_ID, tActivityRisc.fActivity_ID, tActivityRisc_T.fAdjustmentMeasure, tActivityRisc_T.fAdjustmentMeasureLong, tActivityRisc.fControlInterval, tActivityRisc.fCriticalValueHigh, tActivityRisc.fCriticalValueLow, tActivityRisc.fCurrency_ID, tActivityRisc.fIMS_ID, tActivityRisc_T.fLanguage_ID, tActivityRisc.fMaximumLoss, tActivityRisc.fOccurrenceProbability, tActivityRisc.fPeriod_ID, tActivityRisc_T.fPreventionMeasure, tActivityRisc_T.fPreventionMeasureLong, tActivityRisc.fResponsible, tActivityRisc.fResponsibleParticipant_ID, tActivityRisc.fResponsibleUser, tActivityRisc_T.fRisc, tActivityRisc_T.fRiscLong, tActivityRisc.fUnit_ID FROM tActivityRisc, tActivityRisc_T WHERE tActivityRisc.fID = tActivityRisc_T.fID;
CREATE VIEW vActivityRiscAttribute AS SELECT tActivityRiscAttribute.fID, tActivityRiscAttribute.fIsDeleted, tActivityRiscAttribute_T.fLanguage_ID, tActivityRiscAttribute_T.fLongText, tActivityRiscAttribute_T.fShortText FROM tActivityRiscAttribute, tActivityRiscAttribute_T WHERE tActivityRiscAttribute.fID = tActivityRiscAttribute_T.fID;
CREATE VIEW vActivityRiscType AS SELECT tActivityRiscType.fID, tActivityRiscType.fIMS_ID, tActivityRiscType.fIsDeleted, tActivityRiscType_T.fLanguage_ID, tActivityRiscType_T.fLongText, tActivityRiscType_T.fShortText FROM tActivityRiscType, tActivityRiscType_T WHERE tActivityRiscType.fID = tActivityRiscType_T.fID;
CREATE VIEW vActivitySequence AS SELECT tActivitySequence.fID, tActivitySequence.fColor, tActivitySequence_T.fCriteria, tActivitySequence.fDistance, tActivitySequence.fFont, tActivitySequence.fFromActivity_ID, tActivitySequence.fFromPosition, tActivitySequence.fIsEnd, tActivitySequence.fIsStart, tActivitySequence_T.fLanguage_ID, tActivitySequence.fProbability, tActivitySequence.fTextColor, tActivitySequence.fToActivity_ID, tActivitySequence.fToPosition, tActivitySequence.fWidth FROM tActivitySequence, tActivitySequence_T WHERE tActivitySequence.fID = tActivitySequence_T.fID;
CREATE VIEW vArea AS SELECT tArea.fID, tArea.fFont, tArea_T.fLanguage_ID, tArea_T.fName, tArea.fPosition, tArea.fProcessMap_ID, tArea.fRulePosition, tArea.fRuleType_ID, tArea.fScaleFactor, tArea.fTextColor FROM tArea, tArea_T WHERE tArea.fID = tArea_T.fID;
CREATE VIEW vAreaShape AS SELECT tAreaShape.fID, tAreaShape.fAbstractDocument_ID, tAreaShape.fArea_ID, tAreaShape.fColor, tAreaShape.fColumn, tAreaShape.fColumnSpan, tAreaShape.fFont, tAreaShape.fHyperlink, tAreaShape_T.fLanguage_ID, tAreaShape.fManual_ID, tAreaShape.fProcessMap_ID, tAreaShape.fProcessNode_ID, tAreaShape.fRowSpan, tAreaShape.fScaleHorizontal, tAreaShape.fScaleVertical, tAreaShape.fShapeBoundType_ID, tAreaShape.fShapeType, tAreaShape_T.fText, tAreaShape.fTextAlignment_ID, tAreaShape.fTextColor FROM tAreaShape, tAreaShape_T WHERE tAreaShape.fID = tAreaShape_T.fID;
CREATE VIEW vAuditGroup AS SELECT tAuditGroup.fID, tAuditGroup.fColor, tAuditGroup.fIsDeleted, tAuditGroup_T.fLanguage_ID, tAuditGroup_T.fLongText, tAuditGroup_T.fShortText FROM tAuditGroup, tAuditGroup_T WHERE tAuditGroup.fID = tAuditGroup_T.fID;
CREATE VIEW vAuditStatus AS SELECT tAuditStatus.fID, tAuditStatus.fColor, tAuditStatus_T.fLanguage_ID, tAuditStatus_T.fLongText, tAuditStatus_T.fShortText FROM tAuditStatus, tAuditStatus_T WHERE tAuditStatus.fID = tAuditStatus_T.fID;
CREATE VIEW vAuditType AS SELECT tAuditType.fID, tAuditType.fColor, tAuditType.fIsDeleted, tAuditType_T.fLanguage_ID, tAuditType_T.fLongText, tAuditType_T.fShortText FROM tAuditType, tAuditType_T WHERE tAuditType.fID = tAuditType_T.fID;
CREATE VIEW vAuthority AS SELECT tAuthority.fID, tAuthority.fAuthorization, tAuthority_T.fLanguage_ID, tAuthority.fManual_ID, tAuthority_T.fName, tAuthority.fProcessMap_ID FROM tAuthority, tAuthority_T WHERE tAuthority.fID = tAuthority_T.fID;
CREATE VIEW vChapter AS SELECT tChapter.fID, tChapter.fAbstractDocument_ID, tChapter.fIsText, tChapter_T.fLanguage_ID, tChapter_T.fPath, tChapter.fProcessMap_ID, tChapter.fProcessNode_ID, tChapter.fSubreport_ID, tChapter_T.fText FROM tChapter, tChapter_T WHERE tChapter.fID = tChapter_T.fID;
CREATE VIEW vCurrency AS SELECT tCurrency.fID, tCurrency.fExchangeCurrency_ID, tCurrency.fExchangeRate, tCurrency.fIsDeleted, tCurrency_T.fLanguage_ID, tCurrency_T.fLongText, tCurrency_T.fShortText FROM tCurrency, tCurrency_T WHERE tCurrency.fID = tCurrency_T.fID;
CREATE VIEW vDocument AS SELECT tDocument.fID, tDocument.fAbstractDocument_ID, tDocument.fDocumentStatus_ID, tDocument.fDocumentSystem_ID, tDocument.fDocumentType_ID, tDocument.fIMS_ID, tDocument.fScope_ID, tDocument.fResponsibleParticipant_ID, tDocument_T.fKeywords, tDocument_T.fLanguage_ID, tDocument_T.fPath, tDocument_T.fTitle, tDocument_T.fTopic, tDocument.fVersion FROM tDocument, tDocument_T WHERE tDocument.fID = tDocument_T.fID;
CREATE VIEW vDocumentAction AS SELECT tDocumentAction.fID, tDocumentAction.fIsDeleted, tDocumentAction_T.fLanguage_ID, tDocumentAction_T.fShortText FROM tDocumentAction, tDocumentAction_T WHERE tDocumentAction.fID = tDocumentAction_T.fID;
CREATE VIEW vDocumentGroup AS SELECT tDocumentGroup.fID, tDocumentGroup.fIsDeleted, tDocumentGroup_T.fLanguage_ID, tDocumentGroup_T.fLongText, tDocumentGroup_T.fShortText FROM tDocumentGroup, tDocumentGroup_T WHERE tDocumentGroup.fID = tDocumentGroup_T.fID;
CREATE VIEW vDocumentStatus AS SELECT tDocumentStatus.fID, tDocumentStatus_T.fLanguage_ID, tDocumentStatus_T.fLongText, tDocumentStatus_T.fShortText FROM tDocumentStatus, tDocumentStatus_T WHERE tDocumentStatus.fID = tDocumentStatus_T.fID;
CREATE VIEW vDocumentSystem AS SELECT tDocumentSystem.fID, tDocumentSystem.fDocumentSystemType_ID, tDocumentSystem.fIsDeleted, tDocumentSystem_T.fLanguage_ID, tDocumentSystem_T.fLongText, tDocumentSystem_T.fShortText FROM tDocumentSystem, tDocumentSystem_T WHERE tDocumentSystem.fID = tDocumentSystem_T.fID;
CREATE VIEW vDocumentType AS SELECT tDocumentType.fID, tDocumentType.fIsDeleted, tDocumentType_T.fLanguage_ID, tDocumentType_T.fLongText, tDocumentType_T.fShortText FROM tDocumentType, tDocumentType_T WHERE tDocumentType.fID = tDocumentType_T.fID;
CREATE VIEW vExportLayout AS SELECT tExportLayout.fID, tExportLayout.fAllowedTypes, tExportLayout.fIsDeleted, tExportLayout.fIsExtern, tExportLayout.fIsLocked, tExportLayout_T.fLanguage_ID, tExportLayout_T.fLongText, tExportLayout_T.fShortText, tExportLayout.fXSL FROM tExportLayout, tExportLayout_T WHERE tExportLayout.fID = tExportLayout_T.fID;
CREATE VIEW vExportSchema AS SELECT tExportSchema.fID, tExportSchema.fAlignment, tExportSchema.fBinaryData_ID, tExportSchema.fBottomDistance, tExportSchema.fExportLayout_ID, tExportSchema.fExportPath, tExportSchema.fFontHead1, tExportSchema.fFontHead2, tExportSchema.fFontHead3, tExportSchema.fFrameHeight, tExportSchema.fHeight, tExportSchema_T.fLanguage_ID, tExportSchema.fLeftFeed, tExportSchema.fLogoLink, tExportSchema.fLogoPath, tExportSchema_T.fName, tExportSchema.fRightFeed, tExportSchema.fTopDistance, tExportSchema.fType, tExportSchema.fWidth FROM tExportSchema, tExportSchema_T WHERE tExportSchema.fID = tExportSchema_T.fID;
CREATE VIEW vGlobal AS SELECT tGlobal.fID, tGlobal.fBinaryData_ID, tGlobal.fKey, tGlobal_T.fLanguage_ID, tGlobal_T.fShortText, tGlobal.fText, tGlobal.fValue FROM tGlobal, tGlobal_T WHERE tGlobal.fID = tGlobal_T.fID;
CREATE VIEW vIMS AS SELECT tIMS.fID, tIMS_T.fLanguage_ID, tIMS_T.fShortText FROM tIMS, tIMS_T WHERE tIMS.fID = tIMS_T.fID;
CREATE VIEW vKeyFigureGroup AS SELECT tKeyFigureGroup.fID, tKeyFigureGroup.fIsDeleted, tKeyFigureGroup_T.fLanguage_ID, tKeyFigureGroup_T.fLongText, tKeyFigureGroup_T.fShortText FROM tKeyFigureGroup, tKeyFigureGroup_T WHERE tKeyFigureGroup.fID = tKeyFigureGroup_T.fID;
CREATE VIEW vKeyFigureType AS SELECT tKeyFigureType.fID, tKeyFigureType.fIsDeleted, tKeyFigureType_T.fLanguage_ID, tKeyFigureType_T.fLongText, tKeyFigureType_T.fShortText FROM tKeyFigureType, tKeyFigureType_T WHERE tKeyFigureType.fID = tKeyFigureType_T.fID;
CREATE VIEW vLanguage AS SELECT tLanguage.fID, tLanguage.fCode, tLanguage_T.fLanguage_ID, tLanguage_T.fLongText, tLanguage_T.fShortText FROM tLanguage, tLanguage_T WHERE tLanguage.fID = tLanguage_T.fID;
CREATE VIEW vManual AS SELECT tManual.fID, tManual_T.fExportPath, tManual.fIsReleased, tManual_T.fLanguage_ID, tManual_T.fLongText, tManual.fManualGroup_ID, tManual.fManualType_ID, tManual.fPosition, tManual_T.fShortText FROM tManual, tManual_T WHERE tManual.fID = tManual_T.fID;
CREATE VIEW vManualGroup AS SELECT tManualGroup.fID, tManualGroup.fIsDeleted, tManualGroup_T.fLanguage_ID, tManualGroup_T.fLongText, tManualGroup_T.fShortText FROM tManualGroup, tManualGroup_T WHERE tManualGroup.fID = tManualGroup_T.fID;
CREATE VIEW vOrganizationUnit AS SELECT tOrganizationUnit.fID, tOrganizationUnit.fBinaryData_ID, tOrganizationUnit.fIsDeleted, tOrganizationUnit_T.fLanguage_ID, tOrganizationUnit_T.fLongText, tOrganizationUnit_T.fShortText FROM tOrganizationUnit, tOrganizationUnit_T WHERE tOrganizationUnit.fID = tOrganizationUnit_T.fID;
CREATE VIEW vParticipant AS SELECT tParticipant.fID, tParticipant.fColor, tParticipant.fEMail, tParticipant.fIsDeleted, tParticipant.fIsHidden, tParticipant_T.fLanguage_ID, tParticipant_T.fLongText, tParticipant.fOrganizationUnit_ID, tParticipant.fRoleAttribute1_ID, tParticipant.fRoleAttribute2_ID, tParticipant.fRoleAttribute3_ID, tParticipant.fRoleAttribute4_ID, tParticipant.fRoleAttribute5_ID, tParticipant_T.fShortText FROM tParticipant, tParticipant_T WHERE tParticipant.fID = tParticipant_T.fID;
CREATE VIEW vParticipantDocument AS SELECT tParticipantDocument.fID, tParticipantDocument.fAbstractDocument_ID, tParticipantDocument.fDocumentAction_ID, tParticipantDocument.fIsOutput, tParticipantDocument.fParticipant_ID, tParticipantDocument_T.fLanguage_ID, tParticipantDocument_T.fArchiveInformation FROM tParticipantDocument, tParticipantDocument_T WHERE tParticipantDocument.fID = tParticipantDocument_T.fID;
CREATE VIEW vParticipantFunction AS SELECT tParticipantFunction.fID, tParticipantFunction_T.fLanguage_ID, tParticipantFunction_T.fLongText, tParticipantFunction_T.fShortText FROM tParticipantFunction, tParticipantFunction_T WHERE tParticipantFunction.fID = tParticipantFunction_T.fID;
CREATE VIEW vPartOfProcess AS SELECT tPartOfProcess.fID, tPartOfProcess.fFirstActivity_ID, tPartOfProcess.fFont, tPartOfProcess_T.fLanguage_ID, tPartOfProcess.fLastActivity_ID, tPartOfProcess_T.fName, tPartOfProcess.fRulePosition, tPartOfProcess.fScaleFactor, tPartOfProcess.fTextColor FROM tPartOfProcess, tPartOfProcess_T WHERE tPartOfProcess.fID = tPartOfProcess_T.fID;
CREATE VIEW vPeriod AS SELECT tPeriod.fID, tPeriod_T.fLanguage_ID, tPeriod_T.fLongText, tPeriod_T.fShortText FROM tPeriod, tPeriod_T WHERE tPeriod.fID = tPeriod_T.fID;
CREATE VIEW vProcess AS SELECT tProcess.fID, tProcess.fDocumentStatus_ID, tProcess_T.fExportPath, tProcess.fIsDeleted, tProcess_T.fKeywords, tProcess_T.fLanguage_ID, tProcess.fProcessCustomerParticipant_ID, tProcess.fProcessNode_ID, tProcess.fProcessOwnerParticipant_ID, tProcess.fProResponsibleParticipant_ID, tProcess_T.fResponsibility, tProcess.fResponsibleParticipant_ID, tProcess.fScaleActivities, tProcess.fScaleActivity, tProcess.fScaleDocument, tProcess.fScaleFlow, tProcess.fScaleHeader, tProcess.fScaleKeyFigure, tProcess.fScaleNumber, tProcess.fScaleParticipant, tProcess.fScaleParticipants, tProcess.fScalePoP, tProcess.fScaleResource, tProcess.fScaleSystem, tProcess.fScaleTitle, tProcess.fScope_ID, tProcess_T.fShortText, tProcess_T.fTitle, tProcess_T.fTopic, tProcess.fVersion, tProcess.fView, tProcess.fZoom FROM tProcess, tProcess_T WHERE tProcess.fID = tProcess_T.fID;
CREATE VIEW vProcessDocument AS SELECT tProcessDocument.fID, tProcessDocument_T.fArchiveInformation, tProcessDocument_T.fLanguage_ID, tProcessDocument.fAbstractDocument_ID, tProcessDocument.fDocumentAction_ID, tProcessDocument.fIsOutput, tProcessDocument.fProcess_ID FROM tProcessDocument, tProcessDocument_T WHERE tProcessDocument.fID = tProcessDocument_T.fID;
CREATE VIEW vProcessMap AS SELECT tProcessMap.fID, tProcessMap.fColumnCount, tProcessMap_T.fExportPath, tProcessMap.fIsReleased, tProcessMap_T.fLanguage_ID, tProcessMap_T.fName, tProcessMap.fPosition, tProcessMap.fProcessMapGroup_ID, tProcessMap.fView, tProcessMap.fZoomFactor FROM tProcessMap, tProcessMap_T WHERE tProcessMap.fID = tProcessMap_T.fID;
CREATE VIEW vProcessMapGroup AS SELECT tProcessMapGroup.fID, tProcessMapGroup.fIsDeleted, tProcessMapGroup_T.fLanguage_ID, tProcessMapGroup_T.fLongText, tProcessMapGroup_T.fShortText FROM tProcessMapGroup, tProcessMapGroup_T WHERE tProcessMapGroup.fID = tProcessMapGroup_T.fID;
CREATE VIEW vProcessNode AS SELECT tProcessNode.fID, tProcessNode.fIsDeleted, tProcessNode_T.fLanguage_ID, tProcessNode_T.fLongText, tProcessNode_T.fShortText FROM tProcessNode, tProcessNode_T WHERE tProcessNode.fID = tProcessNode_T.fID;
CREATE VIEW vRegion AS SELECT tRegion.fID, tRegion.fFirstArea_ID, tRegion.fFont, tRegion_T.fLanguage_ID, tRegion.fLastArea_ID, tRegion_T.fName, tRegion.fRulePosition, tRegion.fScaleFactor, tRegion.fTextColor FROM tRegion, tRegion_T WHERE tRegion.fID = tRegion_T.fID;
CREATE VIEW vReport AS SELECT tReport.fID, tReport_T.fLanguage_ID, tReport_T.fName, tReport.fOptions, tReport.fPosition, tReport.fRights, tReport.fViewName FROM tReport, tReport_T WHERE tReport.fID = tReport_T.fID;
CREATE VIEW vReportField AS SELECT tReportField.fID, tReportField.fColumnName, tReportField.fGlobal_ID, tReportField.fIsShown, tReportField_T.fLanguage_ID, tReportField_T.fName, tReportField.fPosition, tReportField.fReportFieldHyperlinkType_ID, tReportField.fReportFieldSortType_ID, tReportField.fReport_ID, tReportField.fSize, tReportField.fType, tReportField.fView FROM tReportField, tReportField_T WHERE tReportField.fID = tReportField_T.fID;
CREATE VIEW vResource AS SELECT tResource.fID, tResource_T.fAdditional1, tResource_T.fAdditional2, tResource.fCertificatePeriod_ID, tResource.fCertificateValidity, tResource.fCurrency, tResource.fCurrency_ID, tResource.fIsDeleted, tResource.fIsSkill, tResource_T.fLanguage_ID, tResource_T.fLongText, tResource.fParentResourceGroup_ID, tResource.fPosition, tResource.fProcessNode_ID, tResource.fResourceCategory_ID, tResource.fResourceType_ID, tResource.fResponsible, tResource.fResponsibleParticipant_ID, tResource.fResponsibleUser, tResource_T.fShortText, tResource.fUnit1_ID, tResource.fUnit2_ID, tResource.fUnit_ID, tResource.fValue1, tResource.fValue2 FROM tResource, tResource_T WHERE tResource.fID = tResource_T.fID;
CREATE VIEW vResourceCategory AS SELECT tResourceCategory.fID, tResourceCategory.fIsDeleted, tResourceCategory_T.fLanguage_ID, tResourceCategory_T.fLongText, tResourceCategory_T.fShortText FROM tResourceCategory, tResourceCategory_T WHERE tResourceCategory.fID = tResourceCategory_T.fID;
CREATE VIEW vResourceDocument AS SELECT tResourceDocument.fID, tResourceDocument.fAbstractDocument_ID, tResourceDocument.fDocumentAction_ID, tResourceDocument.fIsOutput, tResourceDocument.fResource_ID, tResourceDocument_T.fLanguage_ID, tResourceDocument_T.fArchiveInformation FROM tResourceDocument, tResourceDocument_T WHERE tResourceDocument.fID = tResourceDocument_T.fID;
CREATE VIEW vResourceGroup AS SELECT tResourceGroup.fID, tResourceGroup.fIsDeleted, tResourceGroup_T.fLanguage_ID, tResourceGroup_T.fLongText, tResourceGroup_T.fShortText FROM tResourceGroup, tResourceGroup_T WHERE tResourceGroup.fID = tResourceGroup_T.fID;
CREATE VIEW vResourceType AS SELECT tResourceType.fID, tResourceType.fIsDeleted, tResourceType_T.fLanguage_ID, tResourceType_T.fLongText, tResourceType.fResourceCategory_ID, tResourceType_T.fShortText FROM tResourceType, tResourceType_T WHERE tResourceType.fID = tResourceType_T.fID;
CREATE VIEW vRoleAttribute AS SELECT tRoleAttribute.fID, tRoleAttribute.fIsDeleted, tRoleAttribute_T.fLanguage_ID, tRoleAttribute_T.fLongText, tRoleAttribute.fRoleAttributeType_ID, tRoleAttribute_T.fShortText FROM tRoleAttribute, tRoleAttribute_T WHERE tRoleAttribute.fID = tRoleAttribute_T.fID;
CREATE VIEW vScope AS SELECT tScope.fID, tScope.fIsDeleted, tScope_T.fLanguage_ID, tScope_T.fLongText, tScope_T.fShortText FROM tScope, tScope_T WHERE tScope.fID = tScope_T.fID;
CREATE VIEW vSubreport AS SELECT tSubreport.fID, tSubreport.fIsLocked, tSubreport_T.fLanguage_ID, tSubreport_T.fName, tSubreport.fReport_ID FROM tSubreport, tSubreport_T WHERE tSubreport.fID = tSubreport_T.fID;
CREATE VIEW vSubreportField AS SELECT tSubreportField.fID, tSubreportField.fIsShown, tSubreportField_T.fLanguage_ID, tSubreportField_T.fName, tSubreportField.fPosition, tSubreportField.fReportFieldHyperlinkType_ID, tSubreportField.fReportFieldSortType_ID, tSubreportField.fReportField_ID, tSubreportField.fSize, tSubreportField.fSubReport_ID FROM tSubreportField, tSubreportField_T WHERE tSubreportField.fID = tSubreportField_T.fID;
CREATE VIEW vTargetDateType AS SELECT tTargetDateType.fID, tTargetDateType_T.fLanguage_ID, tTargetDateType_T.fLongText, tTargetDateType.fMonitoringObject_ID, tTargetDateType_T.fShortText FROM tTargetDateType, tTargetDateType_T WHERE tTargetDateType.fID = tTargetDateType_T.fID;
CREATE VIEW vUnit AS SELECT tUnit.fID, tUnit.fIsDeleted, tUnit_T.fLanguage_ID, tUnit_T.fLongText, tUnit_T.fShortText FROM tUnit, tUnit_T WHERE tUnit.fID = tUnit_T.fID;
CREATE VIEW vUserAction AS SELECT tUserAction.fID, tUserAction_T.fLanguage_ID, tUserAction_T.fLongText, tUserAction_T.fShortText FROM tUserAction, tUserAction_T WHERE tUserAction.fID = tUserAction_T.fID;
CREATE VIEW vUserGroup AS SELECT tUserGroup.fID, tUserGroup.fAuthority_ID, tUserGroup.fIsDeleted, tUserGroup_T.fLanguage_ID, tUserGroup_T.fLongText, tUserGroup.fManual_ID, tUserGroup.fProcessMap_ID, tUserGroup_T.fShortText FROM tUserGroup, tUserGroup_T WHERE tUserGroup.fID = tUserGroup_T.fID;
CREATE VIEW vVariable AS SELECT tVariable.fID, tVariable.fIsPerson, tVariable_T.fLanguage_ID, tVariable_T.fLongText, tVariable_T.fShortText FROM tVariable, tVariable_T WHERE tVariable.fID = tVariable_T.fID;

-- derived views
-- qMaxProcessVersion, qMinProcessStatus and qProcessTree have a part for the process groups (process
-- nodes without tProcess, below the root): version 0, status 0, object ID 0, the title from tProcessNode_T
CREATE VIEW qMaxProcessVersion AS SELECT tProcess.fProcessNode_ID, MAX(tProcess.fVersion) AS fVersion FROM tProcess, tProcessNode WHERE tProcess.fProcessNode_ID = tProcessNode.fID AND (tProcessNode.fIsDeleted = 0 OR tProcess.fDocumentStatus_ID IN (1, 4)) GROUP BY tProcess.fProcessNode_ID UNION SELECT tProcessNode.fID, 0 FROM tProcessNode WHERE tProcessNode.fID NOT IN (SELECT tProcess.fProcessNode_ID FROM tProcess);
CREATE VIEW qMinProcessStatus AS SELECT tProcess.fProcessNode_ID, MIN(tProcess.fDocumentStatus_ID) AS fDocumentStatus_ID FROM tProcess GROUP BY tProcess.fProcessNode_ID UNION SELECT tProcessNode.fID, 0 FROM tProcessNode WHERE tProcessNode.fID NOT IN (SELECT tProcess.fProcessNode_ID FROM tProcess);
CREATE VIEW qMaxDocumentVersion AS SELECT tDocument.fAbstractDocument_ID, MAX(tDocument.fVersion) AS fVersion FROM tDocument, tAbstractDocument WHERE tDocument.fAbstractDocument_ID = tAbstractDocument.fID AND (tAbstractDocument.fIsDeleted = 0 OR tDocument.fDocumentStatus_ID IN (1, 4)) GROUP BY tDocument.fAbstractDocument_ID;
CREATE VIEW qMinDocumentStatus AS SELECT tDocument.fAbstractDocument_ID, MIN(tDocument.fDocumentStatus_ID) AS fDocumentStatus_ID FROM tDocument GROUP BY tDocument.fAbstractDocument_ID;
CREATE VIEW qMaxKeyFigureVersion AS SELECT tKeyFigure.fAbstractKeyFigure_ID, MAX(tKeyFigure.fVersion) AS fVersion FROM tKeyFigure GROUP BY tKeyFigure.fAbstractKeyFigure_ID;
CREATE VIEW qMaxProcessNodeKeyFigure AS SELECT tProcessNodeKeyFigureVersion.fProcessNodeKeyFigure_ID, MAX(tProcessNodeKeyFigureVersion.fVersion) AS fVersion FROM tProcessNodeKeyFigureVersion GROUP BY tProcessNodeKeyFigureVersion.fProcessNodeKeyFigure_ID;
CREATE VIEW qActiveProcess AS SELECT tProcess.fID FROM tProcess, tProcessNode WHERE tProcess.fProcessNode_ID = tProcessNode.fID AND tProcessNode.fIsDeleted = 0;
CREATE VIEW qUndeletedProcess AS SELECT tProcess.fProcessNode_ID, tProcess.fVersion, tProcess.fDocumentStatus_ID FROM tProcess, tProcessNode WHERE tProcess.fProcessNode_ID = tProcessNode.fID AND (tProcessNode.fIsDeleted = 0 OR tProcess.fDocumentStatus_ID IN (1, 4));
CREATE VIEW qActiveDocument AS SELECT tDocument.fID, tDocument.fDocumentSystem_ID, tDocument.fDocumentType_ID FROM tDocument, tAbstractDocument WHERE tDocument.fAbstractDocument_ID = tAbstractDocument.fID AND tAbstractDocument.fIsDeleted = 0;
CREATE VIEW qUndeletedDocument AS SELECT tDocument.fAbstractDocument_ID, tDocument.fVersion, tDocument.fDocumentStatus_ID FROM tDocument, tAbstractDocument WHERE tDocument.fAbstractDocument_ID = tAbstractDocument.fID AND (tAbstractDocument.fIsDeleted = 0 OR tDocument.fDocumentStatus_ID IN (1, 4));
CREATE VIEW qActivityDocument AS SELECT tActivityDocument.fAbstractDocument_ID FROM tActivityDocument, tActivity, qActiveProcess WHERE tActivityDocument.fActivity_ID = tActivity.fID AND tActivity.fProcess_ID = qActiveProcess.fID;
CREATE VIEW qActivityResource AS SELECT tActivityResource.fResource_ID FROM tActivityResource, tActivity, qActiveProcess WHERE tActivityResource.fActivity_ID = tActivity.fID AND tActivity.fProcess_ID = qActiveProcess.fID;
CREATE VIEW qProcessParticipant AS SELECT tProcessParticipant.fParticipant_ID, tProcessParticipant.fProcess_ID FROM tProcessParticipant, qActiveProcess WHERE tProcessParticipant.fProcess_ID = qActiveProcess.fID;
CREATE VIEW qProcess AS SELECT tProcess.fID, tProcess.fProcessNode_ID, tProcess.fVersion, tProcess.fNumber, tProcess.fDocumentStatus_ID, tProcess.fScope_ID, tScope_T.fShortText AS fScope, tProcess.fValidUntil, tProcess.fCreator, tProcess.fCreated, tProcess.fCreateUser, tProcess.fAuditor, tProcess.fAudited, tProcess.fAuditUser, tProcess.fReleaser, tProcess.fReleased, tProcess.fReleaseUser, tProcess.fReleaseStart, tProcess.fArchivator, tProcess.fArchived, tProcess.fArchiveUser, tProcess.fArchivedUntil, tProcess.fResponsible, tProcess.fResponsibleUser, tProcess.fResponsibleParticipant_ID, tProcess.fPublisher, tProcess.fProcessOwner, tProcess.fProcessOwnerUser, tProcess.fProcessOwnerParticipant_ID, tProcess.fProcessCustomer, tProcess.fProcessCustomerUser, tProcess.fProcessCustomerParticipant_ID, tProcess.fCurrency, tProcess.fCurrency_ID, tProcess.fValue1, tProcess.fUnit1_ID, tProcess.fValue2, tProcess.fUnit2_ID, tProcess.fScaleActivities, tProcess_T.fLanguage_ID, tProcess_T.fTitle, tProcess_T.fTopic, tProcess_T.fChanges, tProcess_T.fKeywords, tProcess_T.fAdditional1, tProcess_T.fAdditional2, tProcess_T.fLastEditor, tProcess_T.fLastChanged, tProcess_T.fLastChangeUser, tProcessNode.fIsDeleted, tProcessTree.fParentProcessNode_ID FROM tProcess INNER JOIN tProcess_T ON tProcess.fID = tProcess_T.fID INNER JOIN tProcessNode ON tProcess.fProcessNode_ID = tProcessNode.fID LEFT OUTER JOIN tProcessTree ON tProcess.fProcessNode_ID = tProcessTree.fProcessNode_ID LEFT OUTER JOIN tScope_T ON tProcess.fScope_ID = tScope_T.fID AND tScope_T.fLanguage_ID = tProcess_T.fLanguage_ID;
CREATE VIEW qDocument AS SELECT tDocument.fID, tDocument.fAbstractDocument_ID, tDocument.fVersion, tDocument.fNumber, tDocument.fDocumentStatus_ID, tDocument.fDocumentSystem_ID, tDocument.fDocumentType_ID, tDocument.fIMS_ID, tDocument.fScope_ID, tScope_T.fShortText AS fScope, tDocument.fValidUntil, tDocument.fCreator, tDocument.fCreated, tDocument.fCreateUser, tDocument.fAuditor, tDocument.fAudited, tDocument.fAuditUser, tDocument.fReleaser, tDocument.fReleased, tDocument.fReleaseUser, tDocument.fArchivator, tDocument.fArchived, tDocument.fArchiveUser, tDocument.fArchivedUntil, tDocument.fResponsible, tDocument.fResponsibleUser, tDocument.fResponsibleParticipant_ID, tDocument.fPublisher, tDocument_T.fLanguage_ID, tDocument_T.fTitle, tDocument_T.fTopic, tDocument_T.fChanges, tDocument_T.fKeywords, tDocument_T.fPath, tDocument_T.fLastEditor, tDocument_T.fLastChanged, tDocument_T.fLastChangeUser, tAbstractDocument.fIsDeleted, tAbstractDocument.fParentDocumentGroup_ID, tAbstractDocument.fPosition FROM tDocument INNER JOIN tDocument_T ON tDocument.fID = tDocument_T.fID INNER JOIN tAbstractDocument ON tDocument.fAbstractDocument_ID = tAbstractDocument.fID LEFT OUTER JOIN tScope_T ON tDocument.fScope_ID = tScope_T.fID AND tScope_T.fLanguage_ID = tDocument_T.fLanguage_ID;
CREATE VIEW qProcessTree AS SELECT tProcessTree.fProcessNode_ID, tProcessTree.fParentProcessNode_ID, tProcessTree.fPosition, tProcess.fID, tProcess.fVersion, tProcess.fNumber, tProcess.fDocumentStatus_ID, tProcess_T.fLanguage_ID, tProcess_T.fTitle FROM tProcessTree, tProcessNode, tProcess, tProcess_T WHERE tProcessTree.fProcessNode_ID = tProcessNode.fID AND (tProcessNode.fIsDeleted = 0 OR tProcess.fDocumentStatus_ID IN (1, 4)) AND tProcess.fProcessNode_ID = tProcessTree.fProcessNode_ID AND tProcess.fID = tProcess_T.fID UNION SELECT tProcessTree.fProcessNode_ID, tProcessTree.fParentProcessNode_ID, tProcessTree.fPosition, 0, 0, CAST(NULL AS VARCHAR(255)), 0, tProcessNode_T.fLanguage_ID, tProcessNode_T.fShortText FROM tProcessTree, tProcessNode, tProcessNode_T WHERE tProcessTree.fProcessNode_ID = tProcessNode.fID AND tProcessTree.fParentProcessNode_ID > 0 AND tProcessNode.fIsDeleted = 0 AND tProcessNode.fID = tProcessNode_T.fID AND tProcessNode.fID NOT IN (SELECT tProcess.fProcessNode_ID FROM tProcess);
CREATE VIEW qProcessResponsible AS SELECT tProcess.fID, tLanguage.fID AS fLanguage_ID, tProcess.fResponsible FROM tProcess, tLanguage;
CREATE VIEW qDocumentResponsible AS SELECT tDocument.fID, tLanguage.fID AS fLanguage_ID, tDocument.fResponsible FROM tDocument, tLanguage;
CREATE VIEW qKeyFigure AS SELECT tKeyFigure.fID, tKeyFigure.fAbstractKeyFigure_ID, tKeyFigure.fVersion, tKeyFigure.fResponsible, tKeyFigure.fResponsibleParticipant_ID, tKeyFigure.fTargetValue, tKeyFigure.fUnit_ID, tKeyFigure.fValidFrom, tKeyFigure_T.fLanguage_ID, tKeyFigure_T.fName, tAbstractKeyFigure.fIMS_ID, tAbstractKeyFigure.fIsDeleted, tAbstractKeyFigure.fKeyFigureGroup_ID, tAbstractKeyFigure.fKeyFigureType_ID, tAbstractKeyFigure.fPosition FROM tKeyFigure, tKeyFigure_T, tAbstractKeyFigure WHERE tKeyFigure.fID = tKeyFigure_T.fID AND tKeyFigure.fAbstractKeyFigure_ID = tAbstractKeyFigure.fID;
CREATE VIEW qProcessNodeACL AS SELECT tProcessNodeACL.fProcessNode_ID, tProcessNodeACL.fUser_ID, tProcessNodeACL.fUserGroup_ID, tProcessNodeACL.fIsReader, tProcessNodeACL.fIsEditor, tProcessNodeACL.fIsChangeACL, tProcessNodeACL.fIsReleaser, tProcessNodeACL.fValidFrom, tProcessNodeACL.fValidTo, tLanguage.fID AS fLanguage_ID FROM tProcessNodeACL, tLanguage WHERE tProcessNodeACL.fUser_ID IS NOT NULL UNION SELECT tProcessNodeACL.fProcessNode_ID, tUserGroupUser.fUser_ID, tProcessNodeACL.fUserGroup_ID, tProcessNodeACL.fIsReader, tProcessNodeACL.fIsEditor, tProcessNodeACL.fIsChangeACL, tProcessNodeACL.fIsReleaser, tProcessNodeACL.fValidFrom, tProcessNodeACL.fValidTo, tLanguage.fID AS fLanguage_ID FROM tProcessNodeACL, tUserGroupUser, tLanguage WHERE tProcessNodeACL.fUserGroup_ID = tUserGroupUser.fUserGroup_ID;
CREATE VIEW qProcessNodeUserACL AS SELECT qProcessNodeACL.fProcessNode_ID AS fID, qProcessNodeACL.fUser_ID, qProcessNodeACL.fIsReader, qProcessNodeACL.fIsEditor, qProcessNodeACL.fIsChangeACL, qProcessNodeACL.fIsReleaser, qProcessNodeACL.fValidFrom, qProcessNodeACL.fValidTo, qProcessNodeACL.fLanguage_ID FROM qProcessNodeACL;
CREATE VIEW qProcessResource AS SELECT tProcessResourceAbstractPR.fProcessResource_ID AS fID, tProcessResourceAbstractPR.fID AS fRelationsID, tProcess.fID AS fProcess_ID, tProcess_T.fTitle, tProcessResource.fQuantity, tProcess.fDocumentStatus_ID, tProcess_T.fLanguage_ID FROM tProcessResourceAbstractPR, tProcessResource, tProcess, tProcess_T WHERE tProcessResourceAbstractPR.fAbstractProcessResource_ID = tProcessResource.fAbstractProcessResource_ID AND tProcessResource.fProcess_ID = tProcess.fID AND tProcess.fID = tProcess_T.fID;
CREATE VIEW qUnit AS SELECT tUnit.fID, tUnit.fIsDeleted, tUnit_T.fLanguage_ID, tUnit_T.fShortText FROM tUnit, tUnit_T WHERE tUnit.fID = tUnit_T.fID;
CREATE VIEW qMasterData AS SELECT tIMS.fID, tIMS_T.fLanguage_ID, tIMS_T.fShortText, tIMS_T.fLongText, tIMS.fColor, tIMS.fCode, 1 AS fType FROM tIMS, tIMS_T WHERE tIMS.fID = tIMS_T.fID UNION SELECT tDocumentStatus.fID, tDocumentStatus_T.fLanguage_ID, tDocumentStatus_T.fShortText, tDocumentStatus_T.fLongText, tDocumentStatus.fColor, tDocumentStatus.fCode, 2 AS fType FROM tDocumentStatus, tDocumentStatus_T WHERE tDocumentStatus.fID = tDocumentStatus_T.fID UNION SELECT tDocumentAction.fID, tDocumentAction_T.fLanguage_ID, tDocumentAction_T.fShortText, tDocumentAction_T.fLongText, tDocumentAction.fColor, tDocumentAction.fCode, 3 AS fType FROM tDocumentAction, tDocumentAction_T WHERE tDocumentAction.fID = tDocumentAction_T.fID UNION SELECT tAuditStatus.fID, tAuditStatus_T.fLanguage_ID, tAuditStatus_T.fShortText, tAuditStatus_T.fLongText, tAuditStatus.fColor, tAuditStatus.fCode, 4 AS fType FROM tAuditStatus, tAuditStatus_T WHERE tAuditStatus.fID = tAuditStatus_T.fID;

-- seed: the languages (fID is the language index the program uses; 0 is the default)
INSERT INTO tLanguage (fID, fCode, fIsDeleted) VALUES (0, 'DE', 0);
INSERT INTO tLanguage (fID, fCode, fIsDeleted) VALUES (1, 'EN', 0);
INSERT INTO tLanguage_T (fID, fLanguage_ID, fLID, fShortText) VALUES (0, 0, 1, 'Deutsch');
INSERT INTO tLanguage_T (fID, fLanguage_ID, fLID, fShortText) VALUES (0, 1, 2, 'German');
INSERT INTO tLanguage_T (fID, fLanguage_ID, fLID, fShortText) VALUES (1, 0, 3, 'Englisch');
INSERT INTO tLanguage_T (fID, fLanguage_ID, fLID, fShortText) VALUES (1, 1, 4, 'English');

-- seed: binary data (0 empty, 1 payload, 2 extra payload)
INSERT INTO tBinaryData (fID, fSize, fData) VALUES (0, 0, NULL);
INSERT INTO tBinaryData (fID, fSize, fData) VALUES (1, 0, NULL);
INSERT INTO tBinaryData (fID, fSize, fData) VALUES (2, 0, NULL);

-- seed: global settings (3 data version, 4 to 6 report parameters, 7 language, 10 to 19 options,
-- 20 to 26 company data, 30 to 49 report settings)
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (1, NULL, 0, 1);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (2, NULL, 0, 2);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (3, '2.6.2', 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (4, NULL, 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (5, NULL, 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (6, '0', 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (7, 'DE', 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (10, '0', 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (11, '0', 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (12, '0', 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (13, '0', 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (14, '0', 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (15, '0', 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (16, '0', 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (17, '0', 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (18, '0', 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (19, '0', 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (20, NULL, 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (21, NULL, 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (22, NULL, 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (23, NULL, 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (24, NULL, 0, 0);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (25, NULL, 0, 2);
INSERT INTO tGlobal (fID, fText, fValue, fBinaryData_ID) VALUES (26, '0', 0, 1);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (30, 'processcurrency', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (31, 'processvalue1', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (32, 'processvalue2', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (33, 'processtext1', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (34, 'processtext2', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (35, 'activitycurrency', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (36, 'activityvalue1', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (37, 'activityvalue2', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (38, 'activitytext1', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (39, 'activitytext2', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (40, 'resourcecurrency', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (41, 'resourcevalue1', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (42, 'resourcevalue2', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (43, 'resourcetext1', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (44, 'resourcetext2', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (45, 'roleattribute1', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (46, 'roleattribute2', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (47, 'roleattribute3', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (48, 'roleattribute4', '0', 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (49, 'roleattribute5', '0', 0, 0);
-- seed: tool options (fID > 99: fKey option, fText value, fValue 1 = active), as ToolOptions names them
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (100, 'openbyselection', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (101, 'noinsertdialogs', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (102, 'usetreeframe', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (103, 'processlayout', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (104, 'imscell', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (105, 'actualizemanager', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (106, 'standardcolumnwidth', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (107, 'standardrowheight', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (108, 'flowcolumns', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (109, 'standardrule', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (110, 'poptype', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (111, 'popexpand', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (112, 'oldims', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (113, 'shapetypeprocess', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (114, 'shapetypeprocessgroup', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (115, 'shapetypeprocessmap', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (116, 'shapetypesimple', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (117, 'shapetypemanual', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (118, 'language', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (119, 'lookandfeel', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (120, 'leavestartframe', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (121, 'extramnemonic', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (122, 'textrejectinformation', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (123, 'textcursor', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (124, 'maximizedframes', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (125, 'tabbedframes', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (126, 'filedir', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (127, 'documentsymbol', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (128, 'opendocumentmask', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (129, 'participantvisibility', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (130, 'closeonescape', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (131, 'popruleshape', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (132, 'ruleshape', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (133, 'ruleshapeand', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (134, 'ruleshapeor', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (135, 'ruleshapexor', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (136, 'processfont', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (137, 'singleapplication', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (138, 'toolbar', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (139, 'templatevisible', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (140, 'showassistant', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (141, 'defaultmodule', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (142, 'templatetype', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (143, 'mode', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (144, 'activityvisible', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (145, 'archivedvisible', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (146, 'detailvisible', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (147, 'strongcolor', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (148, 'numbervisible', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (149, 'referencevisible', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (150, 'defaultview', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (151, 'filelinks', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (152, 'cachedata', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (153, 'coverinmap', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (154, 'showtooltip', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (155, 'showcriteria', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (156, 'releasesubprocess', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (157, 'switchlanguage', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (158, 'disableoutlook', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (159, 'disableexpress', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (160, 'replacespecial', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (161, 'releasevisible', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (162, 'usegif', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (163, 'disableexchange', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (164, 'fixheader', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (165, 'disablemanager', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (166, 'openmaskreader', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (167, 'directopen', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (168, 'exchangeserver', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (169, 'exchangedomain', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (170, 'exchangelogin', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (171, 'exchangepassword', NULL, 0, 0);
INSERT INTO tGlobal (fID, fKey, fText, fValue, fBinaryData_ID) VALUES (172, 'taskindizes', NULL, 0, 0);
INSERT INTO tGlobal_T (fID, fLanguage_ID, fLID) SELECT tGlobal.fID, tLanguage.fID, tGlobal.fID * 2 + tLanguage.fID FROM tGlobal, tLanguage WHERE tGlobal.fID < 19 OR tGlobal.fID > 29;

-- seed: document and process status (1 released, 2 in work, 3 in review, 4 archived)
INSERT INTO tDocumentStatus (fID, fColor, fIsDeleted) VALUES (1, 0, 0);
INSERT INTO tDocumentStatus (fID, fColor, fIsDeleted) VALUES (2, 0, 0);
INSERT INTO tDocumentStatus (fID, fColor, fIsDeleted) VALUES (3, 0, 0);
INSERT INTO tDocumentStatus (fID, fColor, fIsDeleted) VALUES (4, 0, 0);
INSERT INTO tDocumentStatus_T (fID, fLanguage_ID, fLID, fShortText) VALUES (1, 0, 1, 'Freigegeben');
INSERT INTO tDocumentStatus_T (fID, fLanguage_ID, fLID, fShortText) VALUES (1, 1, 2, 'Released');
INSERT INTO tDocumentStatus_T (fID, fLanguage_ID, fLID, fShortText) VALUES (2, 0, 3, 'In Bearbeitung');
INSERT INTO tDocumentStatus_T (fID, fLanguage_ID, fLID, fShortText) VALUES (2, 1, 4, 'In work');
INSERT INTO tDocumentStatus_T (fID, fLanguage_ID, fLID, fShortText) VALUES (3, 0, 5, 'In Prüfung');
INSERT INTO tDocumentStatus_T (fID, fLanguage_ID, fLID, fShortText) VALUES (3, 1, 6, 'In review');
INSERT INTO tDocumentStatus_T (fID, fLanguage_ID, fLID, fShortText) VALUES (4, 0, 7, 'Archiviert');
INSERT INTO tDocumentStatus_T (fID, fLanguage_ID, fLID, fShortText) VALUES (4, 1, 8, 'Archived');

-- seed: the entry 0 ('-', none) of the lists that new records point to by default
INSERT INTO tScope (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tScope_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
INSERT INTO tIMS (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tIMS_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
INSERT INTO tDocumentType (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tDocumentType_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
INSERT INTO tDocumentSystem (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tDocumentSystem_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
-- seed (documents): the document systems new documents start with (1 file, type 0) and web links (2, type 1)
INSERT INTO tDocumentSystem (fID, fDocumentSystemType_ID, fIsDeleted) VALUES (1, 0, 0);
INSERT INTO tDocumentSystem (fID, fDocumentSystemType_ID, fIsDeleted) VALUES (2, 1, 0);
INSERT INTO tDocumentSystem_T (fID, fLanguage_ID, fLID, fShortText) VALUES (1, 0, 3, 'Datei');
INSERT INTO tDocumentSystem_T (fID, fLanguage_ID, fLID, fShortText) VALUES (1, 1, 4, 'File');
INSERT INTO tDocumentSystem_T (fID, fLanguage_ID, fLID, fShortText) VALUES (2, 0, 5, 'Web-Link');
INSERT INTO tDocumentSystem_T (fID, fLanguage_ID, fLID, fShortText) VALUES (2, 1, 6, 'Web link');
INSERT INTO tDocumentAction (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tDocumentAction_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
INSERT INTO tUnit (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tUnit_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
-- seed (audits): participant 0 (no text: no responsible participant of a measure, whose responsible text joins it) and the audit states (10 planned ... 99 closed)
INSERT INTO tParticipant (fID, fColor, fIsDeleted, fIsHidden) VALUES (0, 0, 0, 1);
INSERT INTO tParticipant_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '' FROM tLanguage;
-- the root of the role tree (its tree row is seeded with the other trees below)
INSERT INTO tParticipant (fID, fColor, fIsDeleted, fIsHidden, fOrganizationUnit_ID) VALUES (1, 0, 0, 0, 0);
INSERT INTO tParticipant_T (fID, fLanguage_ID, fLID, fShortText) SELECT 1, fID, fID + 3, CASE fID WHEN 0 THEN 'Rollen' ELSE 'Roles' END FROM tLanguage;
-- reference 0 (no process, document or resource) of the inspections an audit's inspection list stores
INSERT INTO tInspectionReference (fID, fDocument_ID, fParticipantResource_ID, fProcess_ID, fUserResource_ID) VALUES (0, -1, -1, -1, -1);
INSERT INTO tAuditStatus (fID, fCode, fColor, fIsDeleted) VALUES (10, '10', 13421772, 0);
INSERT INTO tAuditStatus (fID, fCode, fColor, fIsDeleted) VALUES (15, '15', 10079487, 0);
INSERT INTO tAuditStatus (fID, fCode, fColor, fIsDeleted) VALUES (20, '20', 6737151, 0);
INSERT INTO tAuditStatus (fID, fCode, fColor, fIsDeleted) VALUES (30, '30', 16737843, 0);
INSERT INTO tAuditStatus (fID, fCode, fColor, fIsDeleted) VALUES (40, '40', 16764006, 0);
INSERT INTO tAuditStatus (fID, fCode, fColor, fIsDeleted) VALUES (60, '60', 16777062, 0);
INSERT INTO tAuditStatus (fID, fCode, fColor, fIsDeleted) VALUES (70, '70', 10092441, 0);
INSERT INTO tAuditStatus (fID, fCode, fColor, fIsDeleted) VALUES (71, '71', 10092441, 0);
INSERT INTO tAuditStatus (fID, fCode, fColor, fIsDeleted) VALUES (80, '80', 6723891, 0);
INSERT INTO tAuditStatus (fID, fCode, fColor, fIsDeleted) VALUES (99, '99', 10066329, 0);
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText) VALUES (10, 0, 'Geplant');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText) VALUES (10, 1, 'Planned');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText) VALUES (15, 0, 'In Vorbereitung');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText) VALUES (15, 1, 'In preparation');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText) VALUES (20, 0, 'Freigegeben');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText) VALUES (20, 1, 'Released');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText, fLongText) VALUES (30, 0, 'Abweichung', 'Maßnahme offen');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText, fLongText) VALUES (30, 1, 'Discrepancy', 'Task open');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText, fLongText) VALUES (40, 0, 'Zugewiesen', 'Maßnahme zugewiesen');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText, fLongText) VALUES (40, 1, 'Assigned', 'Task assigned');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText, fLongText) VALUES (60, 0, 'In Kontrolle', 'Maßnahme in Kontrolle');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText, fLongText) VALUES (60, 1, 'In review', 'Task in review');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText) VALUES (70, 0, 'In Ordnung');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText) VALUES (70, 1, 'OK');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText, fLongText) VALUES (71, 0, 'Bestätigt', 'Maßnahme bestätigt');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText, fLongText) VALUES (71, 1, 'Confirmed', 'Task confirmed');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText) VALUES (80, 0, 'Beendet');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText) VALUES (80, 1, 'Ended');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText) VALUES (99, 0, 'Geschlossen');
INSERT INTO tAuditStatus_T (fID, fLanguage_ID, fShortText) VALUES (99, 1, 'Closed');
INSERT INTO tCurrency (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tCurrency_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
INSERT INTO tPeriod (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tPeriod_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
INSERT INTO tResourceType (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tResourceType_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
INSERT INTO tResourceCategory (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tResourceCategory_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
INSERT INTO tKeyFigureType (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tKeyFigureType_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
INSERT INTO tParticipantFunction (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tParticipantFunction_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
INSERT INTO tOrganizationUnit (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tOrganizationUnit_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
-- demo organisation units (the kinds of a role: its shape in the role dialog), without an image (binary data 0)
INSERT INTO tOrganizationUnit (fID, fBinaryData_ID, fIsDeleted) VALUES (1, 0, 0);
INSERT INTO tOrganizationUnit (fID, fBinaryData_ID, fIsDeleted) VALUES (2, 0, 0);
INSERT INTO tOrganizationUnit_T (fID, fLanguage_ID, fLID, fShortText) SELECT 1, fID, fID + 3, CASE fID WHEN 0 THEN 'Abteilung' ELSE 'Department' END FROM tLanguage;
INSERT INTO tOrganizationUnit_T (fID, fLanguage_ID, fLID, fShortText) SELECT 2, fID, fID + 5, CASE fID WHEN 0 THEN 'Stelle' ELSE 'Position' END FROM tLanguage;
INSERT INTO tRoleAttribute (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tRoleAttribute_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;

-- seed: the roots of the trees (rows that hold the lock of a whole tree)
INSERT INTO tProcessNode (fID, fIsDeleted, fHasOwnACL) VALUES (1, 0, 0);
INSERT INTO tProcessTree (fID, fProcessNode_ID, fParentProcessNode_ID, fPosition) VALUES (1, 1, 0, 0);
INSERT INTO tProcessNode_T (fID, fLanguage_ID, fLID, fShortText) VALUES (1, 0, 1, 'Prozesse');
INSERT INTO tProcessNode_T (fID, fLanguage_ID, fLID, fShortText) VALUES (1, 1, 2, 'Processes');
INSERT INTO tDocumentTree (fID, fDocumentGroup_ID, fParentDocumentGroup_ID, fPosition) VALUES (1, 0, -1, 0);
INSERT INTO tDocumentGroup (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tDocumentGroup_T (fID, fLanguage_ID, fLID, fShortText) VALUES (0, 0, 1, 'Dokumente');
INSERT INTO tDocumentGroup_T (fID, fLanguage_ID, fLID, fShortText) VALUES (0, 1, 2, 'Documents');
INSERT INTO tKeyFigureTree (fID, fKeyFigureGroup_ID, fParentKeyFigureGroup_ID, fPosition) VALUES (1, 0, -1, 0);
INSERT INTO tResourceTree (fID, fResourceGroup_ID, fParentResourceGroup_ID, fPosition) VALUES (1, 0, -1, 0);
INSERT INTO tResourceGroup (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tResourceGroup_T (fID, fLanguage_ID, fLID, fShortText) VALUES (0, 0, 1, 'Ressourcen');
INSERT INTO tResourceGroup_T (fID, fLanguage_ID, fLID, fShortText) VALUES (0, 1, 2, 'Resources');
INSERT INTO tProcessMapTree (fID, fProcessMapGroup_ID, fParentProcessMapGroup_ID, fPosition) VALUES (1, 0, -1, 0);
INSERT INTO tProcessMapGroup (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tProcessMapGroup_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, CASE fID WHEN 0 THEN 'Prozesslandkarten' ELSE 'Process maps' END FROM tLanguage;
INSERT INTO tManualTree (fID, fManualGroup_ID, fParentManualGroup_ID, fPosition) VALUES (1, 0, -1, 0);
INSERT INTO tManualGroup (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tManualGroup_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, CASE fID WHEN 0 THEN 'Handbücher' ELSE 'Manuals' END FROM tLanguage;
INSERT INTO tUserGroup_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, CASE fID WHEN 0 THEN 'Benutzergruppen' ELSE 'User groups' END FROM tLanguage;
INSERT INTO tParticipantTree (fID, fParticipant_ID, fParentParticipant_ID, fPosition) VALUES (1, 1, 0, 0);

-- seed: one row per list (the handler's item code) in the lock table
INSERT INTO tLockTable (fID) VALUES (0);
INSERT INTO tLockTable (fID) VALUES (1);
INSERT INTO tLockTable (fID) VALUES (2);
INSERT INTO tLockTable (fID) VALUES (3);
INSERT INTO tLockTable (fID) VALUES (4);
INSERT INTO tLockTable (fID) VALUES (5);
INSERT INTO tLockTable (fID) VALUES (6);
INSERT INTO tLockTable (fID) VALUES (7);
INSERT INTO tLockTable (fID) VALUES (8);
INSERT INTO tLockTable (fID) VALUES (9);
INSERT INTO tLockTable (fID) VALUES (10);
INSERT INTO tLockTable (fID) VALUES (11);
INSERT INTO tLockTable (fID) VALUES (12);
INSERT INTO tLockTable (fID) VALUES (13);
INSERT INTO tLockTable (fID) VALUES (14);
INSERT INTO tLockTable (fID) VALUES (15);
INSERT INTO tLockTable (fID) VALUES (16);
INSERT INTO tLockTable (fID) VALUES (17);
INSERT INTO tLockTable (fID) VALUES (18);
INSERT INTO tLockTable (fID) VALUES (19);
INSERT INTO tLockTable (fID) VALUES (20);
INSERT INTO tLockTable (fID) VALUES (21);
INSERT INTO tLockTable (fID) VALUES (22);
INSERT INTO tLockTable (fID) VALUES (23);
INSERT INTO tLockTable (fID) VALUES (24);
INSERT INTO tLockTable (fID) VALUES (25);
INSERT INTO tLockTable (fID) VALUES (26);
INSERT INTO tLockTable (fID) VALUES (27);
INSERT INTO tLockTable (fID) VALUES (28);
INSERT INTO tLockTable (fID) VALUES (29);
INSERT INTO tLockTable (fID) VALUES (30);
INSERT INTO tLockTable (fID) VALUES (31);
INSERT INTO tLockTable (fID) VALUES (32);
INSERT INTO tLockTable (fID) VALUES (33);
INSERT INTO tLockTable (fID) VALUES (34);
INSERT INTO tLockTable (fID) VALUES (35);
INSERT INTO tLockTable (fID) VALUES (36);
INSERT INTO tLockTable (fID) VALUES (37);
INSERT INTO tLockTable (fID) VALUES (38);
INSERT INTO tLockTable (fID) VALUES (39);
INSERT INTO tLockTable (fID) VALUES (40);
INSERT INTO tLockTable (fID) VALUES (41);
INSERT INTO tLockTable (fID) VALUES (42);
INSERT INTO tLockTable (fID) VALUES (43);
INSERT INTO tLockTable (fID) VALUES (44);
INSERT INTO tLockTable (fID) VALUES (45);
INSERT INTO tLockTable (fID) VALUES (46);
INSERT INTO tLockTable (fID) VALUES (47);
INSERT INTO tLockTable (fID) VALUES (48);
INSERT INTO tLockTable (fID) VALUES (49);
INSERT INTO tLockTable (fID) VALUES (50);
INSERT INTO tLockTable (fID) VALUES (51);
INSERT INTO tLockTable (fID) VALUES (52);
INSERT INTO tLockTable (fID) VALUES (53);
INSERT INTO tLockTable (fID) VALUES (54);
INSERT INTO tLockTable (fID) VALUES (55);
INSERT INTO tLockTable (fID) VALUES (56);
INSERT INTO tLockTable (fID) VALUES (57);
INSERT INTO tLockTable (fID) VALUES (58);
INSERT INTO tLockTable (fID) VALUES (59);
INSERT INTO tLockTable (fID) VALUES (60);
INSERT INTO tLockTable (fID) VALUES (61);
INSERT INTO tLockTable (fID) VALUES (62);
INSERT INTO tLockTable (fID) VALUES (63);
INSERT INTO tLockTable (fID) VALUES (64);
INSERT INTO tLockTable (fID) VALUES (65);
INSERT INTO tLockTable (fID) VALUES (66);
INSERT INTO tLockTable (fID) VALUES (67);
INSERT INTO tLockTable (fID) VALUES (68);
INSERT INTO tLockTable (fID) VALUES (69);
INSERT INTO tLockTable (fID) VALUES (70);
INSERT INTO tLockTable (fID) VALUES (71);
INSERT INTO tLockTable (fID) VALUES (72);
INSERT INTO tLockTable (fID) VALUES (73);
INSERT INTO tLockTable (fID) VALUES (74);
INSERT INTO tLockTable (fID) VALUES (75);
INSERT INTO tLockTable (fID) VALUES (76);
INSERT INTO tLockTable (fID) VALUES (77);
INSERT INTO tLockTable (fID) VALUES (78);
INSERT INTO tLockTable (fID) VALUES (79);
INSERT INTO tLockTable (fID) VALUES (80);
INSERT INTO tLockTable (fID) VALUES (81);
INSERT INTO tLockTable (fID) VALUES (82);
INSERT INTO tLockTable (fID) VALUES (83);
INSERT INTO tLockTable (fID) VALUES (84);
INSERT INTO tLockTable (fID) VALUES (85);
INSERT INTO tLockTable (fID) VALUES (86);
INSERT INTO tLockTable (fID) VALUES (87);
INSERT INTO tLockTable (fID) VALUES (88);
INSERT INTO tLockTable (fID) VALUES (89);
INSERT INTO tLockTable (fID) VALUES (90);
INSERT INTO tLockTable (fID) VALUES (91);
INSERT INTO tLockTable (fID) VALUES (92);
INSERT INTO tLockTable (fID) VALUES (93);
INSERT INTO tLockTable (fID) VALUES (94);
INSERT INTO tLockTable (fID) VALUES (95);
INSERT INTO tLockTable (fID) VALUES (96);
INSERT INTO tLockTable (fID) VALUES (97);
INSERT INTO tLockTable (fID) VALUES (98);
INSERT INTO tLockTable (fID) VALUES (99);

-- seed (logon): the user the demo logon uses ("Customizer", no password) with a rights profile
-- that allows everything. The ALTER statements add the tUser/tAuditCategory columns the logon
-- and the user and category handlers read (UserStore, AuditCategoryTable; fLockUser: the logon lock
-- of a user's row); they fail harmlessly where the CREATE TABLE already has them.
ALTER TABLE tUser ADD COLUMN fPassword VARCHAR(255);
ALTER TABLE tUser ADD COLUMN fIsLocked INTEGER;
ALTER TABLE tUser ADD COLUMN fPhone VARCHAR(255);
ALTER TABLE tUser ADD COLUMN fLanguage VARCHAR(255);
ALTER TABLE tUser ADD COLUMN fLockUser VARCHAR(255);
ALTER TABLE tAuditCategory ADD COLUMN fFlags VARCHAR(255);
INSERT INTO tAuthority (fID, fAuthorization, fManual_ID, fProcessMap_ID) VALUES (1, '222222222222222222222222222222', -1, -1);
INSERT INTO tAuthority_T (fID, fLanguage_ID, fLID, fName) SELECT 1, fID, fID + 1, 'Administrator' FROM tLanguage;
INSERT INTO tUser (fID, fName, fAuthority_ID, fFirstName, fFamilyName, fIsLocked, fLanguage) VALUES (1, 'Customizer', 1, NULL, 'Customizer', 0, 'DE');

-- seed (key figures and risks): the root group 0 of the key figure tree (its tKeyFigureTree row is
-- above), the management systems 1 to 5 (the five risk categories of an activity, numbered as
-- RiscActivity's codeOrders give them) and the check periods the key-figure mask offers (their lists leave
-- out entry 0), entry 0 of the risk types and risk attributes, and the relevance texts A to C
INSERT INTO tKeyFigureGroup (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tKeyFigureGroup_T (fID, fLanguage_ID, fLID, fShortText) VALUES (0, 0, 1, 'Kennzahlen');
INSERT INTO tKeyFigureGroup_T (fID, fLanguage_ID, fLID, fShortText) VALUES (0, 1, 2, 'Key figures');
INSERT INTO tIMS (fID, fColor, fIsDeleted) VALUES (1, 3381759, 0);
INSERT INTO tIMS (fID, fColor, fIsDeleted) VALUES (2, 3394611, 0);
INSERT INTO tIMS (fID, fColor, fIsDeleted) VALUES (3, 16750848, 0);
INSERT INTO tIMS (fID, fColor, fIsDeleted) VALUES (4, 16711680, 0);
INSERT INTO tIMS (fID, fColor, fIsDeleted) VALUES (5, 10053171, 0);
INSERT INTO tIMS_T (fID, fLanguage_ID, fLID, fShortText) VALUES (1, 0, 3, 'Arbeitssicherheit');
INSERT INTO tIMS_T (fID, fLanguage_ID, fLID, fShortText) VALUES (1, 1, 4, 'Safety');
INSERT INTO tIMS_T (fID, fLanguage_ID, fLID, fShortText) VALUES (2, 0, 5, 'Wirtschaftlichkeit');
INSERT INTO tIMS_T (fID, fLanguage_ID, fLID, fShortText) VALUES (2, 1, 6, 'Profitability');
INSERT INTO tIMS_T (fID, fLanguage_ID, fLID, fShortText) VALUES (3, 0, 7, 'Qualität');
INSERT INTO tIMS_T (fID, fLanguage_ID, fLID, fShortText) VALUES (3, 1, 8, 'Quality');
INSERT INTO tIMS_T (fID, fLanguage_ID, fLID, fShortText) VALUES (4, 0, 9, 'Risiko');
INSERT INTO tIMS_T (fID, fLanguage_ID, fLID, fShortText) VALUES (4, 1, 10, 'Risk');
INSERT INTO tIMS_T (fID, fLanguage_ID, fLID, fShortText) VALUES (5, 0, 11, 'Umwelt');
INSERT INTO tIMS_T (fID, fLanguage_ID, fLID, fShortText) VALUES (5, 1, 12, 'Environment');
INSERT INTO tPeriod (fID, fIsDeleted) VALUES (1, 0);
INSERT INTO tPeriod (fID, fIsDeleted) VALUES (2, 0);
INSERT INTO tPeriod (fID, fIsDeleted) VALUES (3, 0);
INSERT INTO tPeriod_T (fID, fLanguage_ID, fLID, fShortText) VALUES (1, 0, 3, 'Monat');
INSERT INTO tPeriod_T (fID, fLanguage_ID, fLID, fShortText) VALUES (1, 1, 4, 'Month');
INSERT INTO tPeriod_T (fID, fLanguage_ID, fLID, fShortText) VALUES (2, 0, 5, 'Quartal');
INSERT INTO tPeriod_T (fID, fLanguage_ID, fLID, fShortText) VALUES (2, 1, 6, 'Quarter');
INSERT INTO tPeriod_T (fID, fLanguage_ID, fLID, fShortText) VALUES (3, 0, 7, 'Jahr');
INSERT INTO tPeriod_T (fID, fLanguage_ID, fLID, fShortText) VALUES (3, 1, 8, 'Year');
INSERT INTO tCurrency (fID, fExchangeRate, fIsDeleted) VALUES (1, 1.0, 0);
INSERT INTO tCurrency_T (fID, fLanguage_ID, fLID, fShortText) VALUES (1, 0, 3, 'EUR');
INSERT INTO tCurrency_T (fID, fLanguage_ID, fLID, fShortText) VALUES (1, 1, 4, 'EUR');
INSERT INTO tActivityRiscType (fID, fIMS_ID, fIsDeleted) VALUES (0, 0, 0);
INSERT INTO tActivityRiscType_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
INSERT INTO tActivityRiscAttribute (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tActivityRiscAttribute_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3001, 0, 'Relev00', 'A');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3002, 0, 'Relev01', 'B');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3003, 0, 'Relev02', 'C');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3004, 1, 'Relev00', 'A');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3005, 1, 'Relev01', 'B');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3006, 1, 'Relev02', 'C');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3007, 0, 'NoFil00', '(kein Filter)');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3008, 1, 'NoFil00', '(no filter)');

-- seed (mail): the monitoring objects (1 process, 2 document, 3 key figure, 4 measure, 5 audit,
-- 6 skill), the user actions and target date types whose mails (templates) the program sends (entry 0:
-- a mail has either a user action or a target date type), and the variables of the mail texts (person
-- variables are recipients) with the monitoring objects that offer them
INSERT INTO tMonitoringObject (fID, fIsDeleted) VALUES (0, 0);
INSERT INTO tMonitoringObject_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
INSERT INTO tMonitoringObject (fID, fIsDeleted) VALUES (1, 0);
INSERT INTO tMonitoringObject_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (1, 0, 5001, 'Prozess', NULL);
INSERT INTO tMonitoringObject_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (1, 1, 5002, 'Process', NULL);
INSERT INTO tMonitoringObject (fID, fIsDeleted) VALUES (2, 0);
INSERT INTO tMonitoringObject_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (2, 0, 5003, 'Dokument', NULL);
INSERT INTO tMonitoringObject_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (2, 1, 5004, 'Document', NULL);
INSERT INTO tMonitoringObject (fID, fIsDeleted) VALUES (3, 0);
INSERT INTO tMonitoringObject_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (3, 0, 5005, 'Kennzahl', NULL);
INSERT INTO tMonitoringObject_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (3, 1, 5006, 'Key figure', NULL);
INSERT INTO tMonitoringObject (fID, fIsDeleted) VALUES (4, 0);
INSERT INTO tMonitoringObject_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (4, 0, 5007, 'Maßnahme', 'Aufgaben');
INSERT INTO tMonitoringObject_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (4, 1, 5008, 'Measure', 'Tasks');
INSERT INTO tMonitoringObject (fID, fIsDeleted) VALUES (5, 0);
INSERT INTO tMonitoringObject_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (5, 0, 5009, 'Audit', NULL);
INSERT INTO tMonitoringObject_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (5, 1, 5010, 'Audit', NULL);
INSERT INTO tMonitoringObject (fID, fIsDeleted) VALUES (6, 0);
INSERT INTO tMonitoringObject_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (6, 0, 5011, 'Qualifikation', NULL);
INSERT INTO tMonitoringObject_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (6, 1, 5012, 'Skill', NULL);
INSERT INTO tUserAction (fID, fIsDeleted, fMonitoringObject_ID) VALUES (0, 0, 0);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
INSERT INTO tUserAction (fID, fIsDeleted, fMonitoringObject_ID) VALUES (1, 0, 1);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (1, 0, 5013, 'Prozess freigegeben', NULL);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (1, 1, 5014, 'Process released', NULL);
INSERT INTO tUserAction (fID, fIsDeleted, fMonitoringObject_ID) VALUES (2, 0, 1);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (2, 0, 5015, 'Prozess archiviert', NULL);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (2, 1, 5016, 'Process archived', NULL);
INSERT INTO tUserAction (fID, fIsDeleted, fMonitoringObject_ID) VALUES (3, 0, 1);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (3, 0, 5017, 'Neue Prozessversion', NULL);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (3, 1, 5018, 'New process version', NULL);
INSERT INTO tUserAction (fID, fIsDeleted, fMonitoringObject_ID) VALUES (4, 0, 4);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (4, 0, 5019, 'Maßnahme geändert', NULL);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (4, 1, 5020, 'Measure changed', NULL);
INSERT INTO tUserAction (fID, fIsDeleted, fMonitoringObject_ID) VALUES (5, 0, 4);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (5, 0, 5021, 'Maßnahme zugewiesen', NULL);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (5, 1, 5022, 'Measure assigned', NULL);
INSERT INTO tUserAction (fID, fIsDeleted, fMonitoringObject_ID) VALUES (7, 0, 5);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (7, 0, 5023, 'Audit-Einladung', NULL);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (7, 1, 5024, 'Audit invitation', NULL);
INSERT INTO tUserAction (fID, fIsDeleted, fMonitoringObject_ID) VALUES (8, 0, 5);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (8, 0, 5025, 'Einladung zur Abschlussbesprechung', NULL);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (8, 1, 5026, 'Closing meeting invitation', NULL);
INSERT INTO tUserAction (fID, fIsDeleted, fMonitoringObject_ID) VALUES (9, 0, 2);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (9, 0, 5027, 'Dokument freigegeben', NULL);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (9, 1, 5028, 'Document released', NULL);
INSERT INTO tUserAction (fID, fIsDeleted, fMonitoringObject_ID) VALUES (10, 0, 2);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (10, 0, 5029, 'Dokument archiviert', NULL);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (10, 1, 5030, 'Document archived', NULL);
INSERT INTO tUserAction (fID, fIsDeleted, fMonitoringObject_ID) VALUES (11, 0, 2);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (11, 0, 5031, 'Neue Dokumentversion', NULL);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (11, 1, 5032, 'New document version', NULL);
INSERT INTO tUserAction (fID, fIsDeleted, fMonitoringObject_ID) VALUES (12, 0, 2);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (12, 0, 5033, 'Freigabe angefordert', NULL);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (12, 1, 5034, 'Release requested', NULL);
INSERT INTO tUserAction (fID, fIsDeleted, fMonitoringObject_ID) VALUES (13, 0, 2);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (13, 0, 5035, 'Freigabe abgelehnt', NULL);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (13, 1, 5036, 'Release refused', NULL);
INSERT INTO tUserAction (fID, fIsDeleted, fMonitoringObject_ID) VALUES (14, 0, 2);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (14, 0, 5037, 'Freigabe erteilt', NULL);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (14, 1, 5038, 'Release given', NULL);
INSERT INTO tUserAction (fID, fIsDeleted, fMonitoringObject_ID) VALUES (15, 0, 2);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (15, 0, 5039, 'Kommentar', NULL);
INSERT INTO tUserAction_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (15, 1, 5040, 'Comment', NULL);
INSERT INTO tTargetDateType (fID, fIsDeleted, fMonitoringObject_ID) VALUES (0, 0, 0);
INSERT INTO tTargetDateType_T (fID, fLanguage_ID, fLID, fShortText) SELECT 0, fID, fID + 1, '-' FROM tLanguage;
INSERT INTO tTargetDateType (fID, fIsDeleted, fMonitoringObject_ID) VALUES (1, 0, 1);
INSERT INTO tTargetDateType_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (1, 0, 5041, 'Gültigkeitsende', NULL);
INSERT INTO tTargetDateType_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (1, 1, 5042, 'End of validity', NULL);
INSERT INTO tTargetDateType (fID, fIsDeleted, fMonitoringObject_ID) VALUES (2, 0, 2);
INSERT INTO tTargetDateType_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (2, 0, 5043, 'Gültigkeitsende', NULL);
INSERT INTO tTargetDateType_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (2, 1, 5044, 'End of validity', NULL);
INSERT INTO tTargetDateType (fID, fIsDeleted, fMonitoringObject_ID) VALUES (3, 0, 3);
INSERT INTO tTargetDateType_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (3, 0, 5045, 'Erfassung', NULL);
INSERT INTO tTargetDateType_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (3, 1, 5046, 'Recording', NULL);
INSERT INTO tTargetDateType (fID, fIsDeleted, fMonitoringObject_ID) VALUES (4, 0, 4);
INSERT INTO tTargetDateType_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (4, 0, 5047, 'Fälligkeit', NULL);
INSERT INTO tTargetDateType_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (4, 1, 5048, 'Due date', NULL);
INSERT INTO tTargetDateType (fID, fIsDeleted, fMonitoringObject_ID) VALUES (5, 0, 5);
INSERT INTO tTargetDateType_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (5, 0, 5049, 'Audittermin', NULL);
INSERT INTO tTargetDateType_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (5, 1, 5050, 'Audit date', NULL);
INSERT INTO tTargetDateType (fID, fIsDeleted, fMonitoringObject_ID) VALUES (6, 0, 6);
INSERT INTO tTargetDateType_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (6, 0, 5051, 'Ablauf des Zertifikats', NULL);
INSERT INTO tTargetDateType_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (6, 1, 5052, 'Certificate expiry', NULL);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (1, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (1, 0, 5053, 'Titel', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (1, 1, 5054, 'Title', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 1);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 1);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (2, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (2, 0, 5055, 'Thema', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (2, 1, 5056, 'Topic', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 2);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 2);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (3, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (3, 0, 5057, 'Zusatzinformation', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (3, 1, 5058, 'Additional information', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 3);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 3);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (4, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (4, 0, 5059, 'Nummer', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (4, 1, 5060, 'Number', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 4);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 4);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (5, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (5, 0, 5061, 'Version', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (5, 1, 5062, 'Version', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 5);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 5);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (6, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (6, 0, 5063, 'Status', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (6, 1, 5064, 'Status', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 6);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 6);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (7, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (7, 0, 5065, 'Gültig bis', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (7, 1, 5066, 'Valid until', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 7);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 7);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (8, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (8, 0, 5067, 'Geltungsbereich', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (8, 1, 5068, 'Scope', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 8);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 8);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (14, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (14, 0, 5069, 'Archiviert bis', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (14, 1, 5070, 'Archived until', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 14);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 14);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (31, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (31, 0, 5071, 'Änderungen', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (31, 1, 5072, 'Changes', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 31);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 31);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (32, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (32, 0, 5073, 'Schlüsselwörter', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (32, 1, 5074, 'Keywords', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 32);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 32);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (16, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (16, 0, 5075, 'Beschreibung', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (16, 1, 5076, 'Description', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (5, 16);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (17, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (17, 0, 5077, 'Kennung', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (17, 1, 5078, 'Identifier', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (5, 17);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (18, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (18, 0, 5079, 'Auditgruppe', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (18, 1, 5080, 'Audit group', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (5, 18);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (19, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (19, 0, 5081, 'Audittyp', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (19, 1, 5082, 'Audit type', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (5, 19);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (20, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (20, 0, 5083, 'Geplant am', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (20, 1, 5084, 'Planned for', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (5, 20);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (21, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (21, 0, 5085, 'Beginn', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (21, 1, 5086, 'Start', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (5, 21);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (22, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (22, 0, 5087, 'Ende', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (22, 1, 5088, 'End', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (5, 22);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (23, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (23, 0, 5089, 'Auftaktbesprechung', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (23, 1, 5090, 'Kick-off meeting', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (5, 23);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (24, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (24, 0, 5091, 'Abschlussbesprechung', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (24, 1, 5092, 'Closing meeting', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (5, 24);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (26, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (26, 0, 5093, 'Prozesse', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (26, 1, 5094, 'Processes', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (5, 26);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (48, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (48, 0, 5095, 'Kategorie', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (48, 1, 5096, 'Category', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (5, 48);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (27, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (27, 0, 5097, 'Anzeige', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (27, 1, 5098, 'Display', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (3, 27);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (28, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (28, 0, 5099, 'Typ', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (28, 1, 5100, 'Type', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (3, 28);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (29, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (29, 0, 5101, 'Zusammenfassung', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (29, 1, 5102, 'Summary', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (3, 29);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (30, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (30, 0, 5103, 'Details', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (30, 1, 5104, 'Details', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (3, 30);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (33, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (33, 0, 5105, 'Priorität', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (33, 1, 5106, 'Priority', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 33);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (34, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (34, 0, 5107, 'Abweichung', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (34, 1, 5108, 'Discrepancy', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 34);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (35, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (35, 0, 5109, 'Handlungsbedarf', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (35, 1, 5110, 'Call for action', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 35);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (36, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (36, 0, 5111, 'Prüfung erledigt am', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (36, 1, 5112, 'Inspection completed on', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 36);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (37, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (37, 0, 5113, 'Bemerkungen', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (37, 1, 5114, 'Comments', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 37);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (38, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (38, 0, 5115, 'Info an', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (38, 1, 5116, 'Info to', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 38);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (39, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (39, 0, 5117, 'Maßnahme', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (39, 1, 5118, 'Measure', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 39);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (41, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (41, 0, 5119, 'Istwert', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (41, 1, 5120, 'Actual value', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 41);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (42, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (42, 0, 5121, 'Sollwert', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (42, 1, 5122, 'Target value', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 42);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (43, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (43, 0, 5123, 'Bezug', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (43, 1, 5124, 'Reference', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 43);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (44, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (44, 0, 5125, 'Prozess', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (44, 1, 5126, 'Process', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 44);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (46, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (46, 0, 5127, 'Erledigt am', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (46, 1, 5128, 'Completed on', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 46);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (47, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (47, 0, 5129, 'Status', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (47, 1, 5130, 'Status', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 47);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (56, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (56, 0, 5131, 'Qualifikation', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (56, 1, 5132, 'Skill', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (6, 56);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (57, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (57, 0, 5133, 'Beschreibung', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (57, 1, 5134, 'Description', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (6, 57);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (58, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (58, 0, 5135, 'Gültigkeit', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (58, 1, 5136, 'Validity', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (6, 58);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (59, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (59, 0, 5137, 'Zertifiziert am', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (59, 1, 5138, 'Certified on', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (6, 59);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (60, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (60, 0, 5139, 'Gültig bis', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (60, 1, 5140, 'Valid until', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (6, 60);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (62, 0, 0);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (62, 0, 5141, 'Inhaber', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (62, 1, 5142, 'Holder', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (6, 62);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (9, 0, 1);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (9, 0, 5143, 'Prozessbeteiligte', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (9, 1, 5144, 'Process participants', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 9);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (49, 0, 1);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (49, 0, 5145, 'Prozessbeteiligte der Bereiche', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (49, 1, 5146, 'Participants of the ranges', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 49);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (10, 0, 1);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (10, 0, 5147, 'Angemeldeter Benutzer', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (10, 1, 5148, 'Current user', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 10);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 10);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (3, 10);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 10);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (5, 10);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (6, 10);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (13, 0, 1);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (13, 0, 5149, 'Verantwortlicher', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (13, 1, 5150, 'Responsible', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 13);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 13);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (15, 0, 1);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (15, 0, 5151, 'Absender', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (15, 1, 5152, 'Sender', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 15);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 15);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (3, 15);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 15);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (5, 15);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (6, 15);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (25, 0, 1);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (25, 0, 5153, 'Auditoren', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (25, 1, 5154, 'Auditors', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (5, 25);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (40, 0, 1);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (40, 0, 5155, 'Verantwortlicher', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (40, 1, 5156, 'Responsible', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 40);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (50, 0, 1);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (50, 0, 5157, 'Prozesseigner', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (50, 1, 5158, 'Process owner', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 50);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (51, 0, 1);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (51, 0, 5159, 'Prozesskunde', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (51, 1, 5160, 'Process customer', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 51);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (52, 0, 1);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (52, 0, 5161, 'Verteiler', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (52, 1, 5162, 'Mailing list', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 52);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 52);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (53, 0, 1);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (53, 0, 5163, 'Freigeber', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (53, 1, 5164, 'Releaser', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (1, 53);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 53);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (55, 0, 1);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (55, 0, 5165, 'Verantwortlicher', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (55, 1, 5166, 'Responsible', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (6, 55);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (61, 0, 1);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (61, 0, 5167, 'Inhaber', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (61, 1, 5168, 'Holder', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (6, 61);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (63, 0, 1);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (63, 0, 5169, 'Verantwortliche der Verwendungen', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (63, 1, 5170, 'Responsible of the uses', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (2, 63);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (3, 63);
INSERT INTO tVariable (fID, fIsDeleted, fIsPerson) VALUES (64, 0, 1);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (64, 0, 5171, 'Ersteller', NULL);
INSERT INTO tVariable_T (fID, fLanguage_ID, fLID, fShortText, fLongText) VALUES (64, 1, 5172, 'Creator', NULL);
INSERT INTO tMonitoringObjectVariable (fMonitoringObject_ID, fVariable_ID) VALUES (4, 64);
-- seed (mail): the info mail of each user action (Administration > Mail > Mail texts changes
-- them; the program offers no "new" there), sent by the current user (variable 10) with the title,
-- number and version (variables 1, 4, 5), the measure (39) or the audit (17, 16) as text
INSERT INTO tUserActionMailTemplate (fID, fIsActive, fIsCreatedTextActive, fCreatedText, fIsEditableTextActive, fEditableText, fSenderVariable_ID, fSubject, fUserAction_ID) SELECT tUserAction.fID, 1, 1, CASE tUserAction.fMonitoringObject_ID WHEN 4 THEN '@39' WHEN 5 THEN '@17 @16' ELSE '@1 (@4, @5)' END, 1, NULL, 10, tUserAction_T.fShortText, tUserAction.fID FROM tUserAction, tUserAction_T WHERE tUserAction.fID > 0 AND tUserAction_T.fID = tUserAction.fID AND tUserAction_T.fLanguage_ID = 0;
-- seed (mail): server texts of the mail template lists (kind of reminder, before/after the date)
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3101, 0, 'Notic00', 'E-Mail');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3102, 1, 'Notic00', 'E-mail');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3103, 0, 'Befor00', 'vorher');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3104, 1, 'Befor00', 'before');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3105, 0, 'After00', 'nachher');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3106, 1, 'After00', 'after');
-- document states as the document views show them
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3107, 0, 'State00', 'Status');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3108, 1, 'State00', 'State');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3109, 0, 'State01', 'Freigegeben');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3110, 1, 'State01', 'Released');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3111, 0, 'State02', 'In Bearbeitung');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3112, 1, 'State02', 'In work');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3113, 0, 'State03', 'In Prüfung');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3114, 1, 'State03', 'In review');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3115, 0, 'State04', 'Archiviert');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3116, 1, 'State04', 'Archived');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3117, 0, 'Copy00', 'Kopie von');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3118, 1, 'Copy00', 'Copy of');
-- process maps and manuals: map window title, roots of the manual editor's trees
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3119, 0, 'Title08', 'Prozesslandkarte');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3120, 1, 'Title08', 'Process map');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3121, 0, 'Proce00', 'Prozesse');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3122, 1, 'Proce00', 'Processes');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3123, 0, 'Docum00', 'Dokumente');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3124, 1, 'Docum00', 'Documents');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3125, 0, 'PrMap00', 'Prozesslandkarten');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3126, 1, 'PrMap00', 'Process maps');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3127, 0, 'Title01', 'Symbol');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3128, 1, 'Title01', 'Symbol');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3129, 0, 'Title06', 'Nr.');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3130, 1, 'Title06', 'No.');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3131, 0, 'Title07', 'Bereich');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3132, 1, 'Title07', 'Area');
-- the export schema the map HTML export and the manual exports start from (item 66, id 1), with its layout
INSERT INTO tExportLayout (fID, fAllowedTypes, fIsDeleted, fIsExtern, fIsLocked, fXSL) VALUES (1, 255, 0, 0, 0, NULL);
INSERT INTO tExportLayout_T (fID, fLanguage_ID, fLID, fShortText) SELECT 1, fID, fID + 1, 'Standard' FROM tLanguage;
INSERT INTO tExportSchema (fID, fAlignment, fBinaryData_ID, fBottomDistance, fExportLayout_ID, fFrameHeight, fHeight, fLeftFeed, fRightFeed, fTopDistance, fWidth) VALUES (1, 0, 0, 0, 1, 0, 600, 0, 0, 0, 800);
INSERT INTO tExportSchema_T (fID, fLanguage_ID, fLID, fName) SELECT 1, fID, fID + 1, 'HTML' FROM tLanguage;
-- the heading of the organigram's level columns
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3801, 0, 'Organ01', 'Organigramm');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3802, 1, 'Organ01', 'Organigram');
-- seed (reports): report definitions of the report window (Extras > Reports): a report names a
-- view and its fields, a subreport chooses fields (sort 1 ascending) and conditions (type 0 '=', parent -1)
INSERT INTO tReport (fID, fOptions, fPosition, fRights, fViewName) VALUES (1, NULL, 1, NULL, 'vProcess');
INSERT INTO tReport_T (fID, fLanguage_ID, fLID, fName) VALUES (1, 0, 6001, 'Prozesse');
INSERT INTO tReport_T (fID, fLanguage_ID, fLID, fName) VALUES (1, 1, 6002, 'Processes');
INSERT INTO tReportField (fID, fColumnName, fGlobal_ID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReport_ID, fSize, fType, fView) VALUES (11, 'fTitle', 0, 1, 1, 0, 0, 1, 60, 'java.lang.String', NULL);
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (11, 0, 6003, 'Titel');
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (11, 1, 6004, 'Title');
INSERT INTO tReportField (fID, fColumnName, fGlobal_ID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReport_ID, fSize, fType, fView) VALUES (12, 'fVersion', 0, 1, 2, 0, 0, 1, 8, 'java.lang.Integer', NULL);
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (12, 0, 6005, 'Version');
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (12, 1, 6006, 'Version');
INSERT INTO tReportField (fID, fColumnName, fGlobal_ID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReport_ID, fSize, fType, fView) VALUES (13, 'fDocumentStatus_ID', 0, 1, 3, 0, 0, 1, 14, 'java.lang.Integer', NULL);
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (13, 0, 6007, 'Status');
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (13, 1, 6008, 'State');
INSERT INTO tReport (fID, fOptions, fPosition, fRights, fViewName) VALUES (2, NULL, 2, NULL, 'vDocument');
INSERT INTO tReport_T (fID, fLanguage_ID, fLID, fName) VALUES (2, 0, 6009, 'Dokumente');
INSERT INTO tReport_T (fID, fLanguage_ID, fLID, fName) VALUES (2, 1, 6010, 'Documents');
INSERT INTO tReportField (fID, fColumnName, fGlobal_ID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReport_ID, fSize, fType, fView) VALUES (21, 'fTitle', 0, 1, 1, 0, 0, 2, 60, 'java.lang.String', NULL);
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (21, 0, 6011, 'Titel');
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (21, 1, 6012, 'Title');
INSERT INTO tReportField (fID, fColumnName, fGlobal_ID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReport_ID, fSize, fType, fView) VALUES (22, 'fVersion', 0, 1, 2, 0, 0, 2, 8, 'java.lang.Integer', NULL);
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (22, 0, 6013, 'Version');
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (22, 1, 6014, 'Version');
INSERT INTO tReportField (fID, fColumnName, fGlobal_ID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReport_ID, fSize, fType, fView) VALUES (23, 'fDocumentStatus_ID', 0, 1, 3, 0, 0, 2, 14, 'java.lang.Integer', NULL);
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (23, 0, 6015, 'Status');
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (23, 1, 6016, 'State');
INSERT INTO tReportField (fID, fColumnName, fGlobal_ID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReport_ID, fSize, fType, fView) VALUES (24, 'fPath', 0, 1, 4, 0, 0, 2, 60, 'java.lang.String', NULL);
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (24, 0, 6017, 'Pfad');
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (24, 1, 6018, 'Path');
INSERT INTO tReport (fID, fOptions, fPosition, fRights, fViewName) VALUES (3, NULL, 3, NULL, 'vDocumentStatus');
INSERT INTO tReport_T (fID, fLanguage_ID, fLID, fName) VALUES (3, 0, 6019, 'Dokumentstatus');
INSERT INTO tReport_T (fID, fLanguage_ID, fLID, fName) VALUES (3, 1, 6020, 'Document states');
INSERT INTO tReportField (fID, fColumnName, fGlobal_ID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReport_ID, fSize, fType, fView) VALUES (31, 'fID', 0, 1, 1, 0, 0, 3, 8, 'java.lang.Integer', NULL);
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (31, 0, 6021, 'Nr');
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (31, 1, 6022, 'No');
INSERT INTO tReportField (fID, fColumnName, fGlobal_ID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReport_ID, fSize, fType, fView) VALUES (32, 'fShortText', 0, 1, 2, 0, 0, 3, 30, 'java.lang.String', NULL);
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (32, 0, 6023, 'Status');
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (32, 1, 6024, 'State');
INSERT INTO tReport (fID, fOptions, fPosition, fRights, fViewName) VALUES (4, NULL, 4, NULL, 'vIMS');
INSERT INTO tReport_T (fID, fLanguage_ID, fLID, fName) VALUES (4, 0, 6025, 'Managementsysteme');
INSERT INTO tReport_T (fID, fLanguage_ID, fLID, fName) VALUES (4, 1, 6026, 'Management systems');
INSERT INTO tReportField (fID, fColumnName, fGlobal_ID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReport_ID, fSize, fType, fView) VALUES (41, 'fID', 0, 1, 1, 0, 0, 4, 8, 'java.lang.Integer', NULL);
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (41, 0, 6027, 'Nr');
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (41, 1, 6028, 'No');
INSERT INTO tReportField (fID, fColumnName, fGlobal_ID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReport_ID, fSize, fType, fView) VALUES (42, 'fShortText', 0, 1, 2, 0, 0, 4, 40, 'java.lang.String', NULL);
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (42, 0, 6029, 'Managementsystem');
INSERT INTO tReportField_T (fID, fLanguage_ID, fLID, fName) VALUES (42, 1, 6030, 'Management system');
INSERT INTO tSubreport (fID, fIsLocked, fReport_ID) VALUES (1, 0, 1);
INSERT INTO tSubreport_T (fID, fLanguage_ID, fLID, fName) VALUES (1, 0, 6031, 'Alle Prozesse');
INSERT INTO tSubreport_T (fID, fLanguage_ID, fLID, fName) VALUES (1, 1, 6032, 'All processes');
INSERT INTO tSubreportField (fID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReportField_ID, fSize, fSubreport_ID) VALUES (101, 1, 1, 0, 0, 11, 60, 1);
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (101, 0, 6033, 'Titel');
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (101, 1, 6034, 'Title');
INSERT INTO tSubreportField (fID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReportField_ID, fSize, fSubreport_ID) VALUES (102, 1, 2, 0, 1, 12, 8, 1);
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (102, 0, 6035, 'Version');
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (102, 1, 6036, 'Version');
INSERT INTO tSubreportField (fID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReportField_ID, fSize, fSubreport_ID) VALUES (103, 1, 3, 0, 0, 13, 14, 1);
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (103, 0, 6037, 'Status');
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (103, 1, 6038, 'State');
INSERT INTO tSubreport (fID, fIsLocked, fReport_ID) VALUES (2, 0, 2);
INSERT INTO tSubreport_T (fID, fLanguage_ID, fLID, fName) VALUES (2, 0, 6039, 'Alle Dokumente');
INSERT INTO tSubreport_T (fID, fLanguage_ID, fLID, fName) VALUES (2, 1, 6040, 'All documents');
INSERT INTO tSubreportField (fID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReportField_ID, fSize, fSubreport_ID) VALUES (104, 1, 1, 0, 0, 21, 60, 2);
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (104, 0, 6041, 'Titel');
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (104, 1, 6042, 'Title');
INSERT INTO tSubreportField (fID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReportField_ID, fSize, fSubreport_ID) VALUES (105, 1, 2, 0, 1, 22, 8, 2);
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (105, 0, 6043, 'Version');
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (105, 1, 6044, 'Version');
INSERT INTO tSubreportField (fID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReportField_ID, fSize, fSubreport_ID) VALUES (106, 1, 3, 0, 0, 23, 14, 2);
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (106, 0, 6045, 'Status');
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (106, 1, 6046, 'State');
INSERT INTO tSubreportField (fID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReportField_ID, fSize, fSubreport_ID) VALUES (107, 1, 4, 0, 0, 24, 60, 2);
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (107, 0, 6047, 'Pfad');
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (107, 1, 6048, 'Path');
INSERT INTO tSubreport (fID, fIsLocked, fReport_ID) VALUES (3, 0, 3);
INSERT INTO tSubreport_T (fID, fLanguage_ID, fLID, fName) VALUES (3, 0, 6049, 'Alle Status');
INSERT INTO tSubreport_T (fID, fLanguage_ID, fLID, fName) VALUES (3, 1, 6050, 'All states');
INSERT INTO tSubreportField (fID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReportField_ID, fSize, fSubreport_ID) VALUES (108, 1, 1, 0, 1, 31, 8, 3);
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (108, 0, 6051, 'Nr');
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (108, 1, 6052, 'No');
INSERT INTO tSubreportField (fID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReportField_ID, fSize, fSubreport_ID) VALUES (109, 1, 2, 0, 0, 32, 30, 3);
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (109, 0, 6053, 'Status');
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (109, 1, 6054, 'State');
INSERT INTO tSubreport (fID, fIsLocked, fReport_ID) VALUES (4, 0, 3);
INSERT INTO tSubreport_T (fID, fLanguage_ID, fLID, fName) VALUES (4, 0, 6055, 'Freigegeben');
INSERT INTO tSubreport_T (fID, fLanguage_ID, fLID, fName) VALUES (4, 1, 6056, 'Released');
INSERT INTO tSubreportField (fID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReportField_ID, fSize, fSubreport_ID) VALUES (110, 1, 1, 0, 1, 31, 8, 4);
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (110, 0, 6057, 'Nr');
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (110, 1, 6058, 'No');
INSERT INTO tSubreportField (fID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReportField_ID, fSize, fSubreport_ID) VALUES (111, 1, 2, 0, 0, 32, 30, 4);
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (111, 0, 6059, 'Status');
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (111, 1, 6060, 'State');
INSERT INTO tSubreportCondition (fID, fConditionRelationType_ID, fConditionType_ID, fParentSubreportCondition_ID, fSubreportField_ID, fSubreport_ID, fValue) VALUES (1, 0, 0, -1, 110, 4, '1');
INSERT INTO tSubreport (fID, fIsLocked, fReport_ID) VALUES (5, 0, 4);
INSERT INTO tSubreport_T (fID, fLanguage_ID, fLID, fName) VALUES (5, 0, 6061, 'Alle Managementsysteme');
INSERT INTO tSubreport_T (fID, fLanguage_ID, fLID, fName) VALUES (5, 1, 6062, 'All management systems');
INSERT INTO tSubreportField (fID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReportField_ID, fSize, fSubreport_ID) VALUES (112, 1, 1, 0, 0, 41, 8, 5);
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (112, 0, 6063, 'Nr');
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (112, 1, 6064, 'No');
INSERT INTO tSubreportField (fID, fIsShown, fPosition, fReportFieldHyperlinkType_ID, fReportFieldSortType_ID, fReportField_ID, fSize, fSubreport_ID) VALUES (113, 1, 2, 0, 1, 42, 40, 5);
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (113, 0, 6065, 'Managementsystem');
INSERT INTO tSubreportField_T (fID, fLanguage_ID, fLID, fName) VALUES (113, 1, 6066, 'Management system');

-- seed (process chart): the texts of the chart's header cells and window title
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3301, 0, 'Title00', 'Prozess');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3302, 1, 'Title00', 'Process');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3303, 0, 'Title01', 'Ablauf');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3304, 1, 'Title01', 'Flow');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3305, 0, 'Title02', 'Nr.');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3306, 1, 'Title02', 'No.');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3307, 0, 'Title03', 'Aktivität');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3308, 1, 'Title03', 'Activity');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3309, 0, 'Title04', 'Beteiligte');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3310, 1, 'Title04', 'Participants');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3311, 0, 'Title05', 'Teil');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3312, 1, 'Title05', 'Part');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3317, 0, 'Title09', 'Ebene');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3318, 1, 'Title09', 'Level');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3319, 0, 'Colum01', 'Dokumente');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3320, 1, 'Colum01', 'Documents');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3321, 0, 'Colum02', 'IT-Systeme');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3322, 1, 'Colum02', 'IT systems');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3323, 0, 'Colum03', 'Informationen');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3324, 1, 'Colum03', 'Information');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3325, 0, 'Resou00', 'Ressourcen');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3326, 1, 'Resou00', 'Resources');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3327, 0, 'KeyFi00', 'Kennzahlen');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3328, 1, 'KeyFi00', 'Key figures');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3329, 0, 'Parti00', 'Rolle');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3330, 1, 'Parti00', 'Role');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3331, 0, 'Versi00', 'Version');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3332, 1, 'Versi00', 'Version');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3333, 0, 'New00', 'neu');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3334, 1, 'New00', 'new');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3335, 0, 'Mode00', 'Bearbeiten');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3336, 1, 'Mode00', 'Edit');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3337, 0, 'Mode01', 'Details bearbeiten');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3338, 1, 'Mode01', 'Edit details');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3339, 0, 'Mode02', 'Lesen');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3340, 1, 'Mode02', 'Read only');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3341, 0, 'Start00', 'Start');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3342, 1, 'Start00', 'Start');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3343, 0, 'End00', 'Ende');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3344, 1, 'End00', 'End');
-- texts of the documentation export (HtmlPageExporter, HtmlExporter, FoProcessExporter, Worker)
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3900, 0, 'Actio00', 'Aktion');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3901, 1, 'Actio00', 'Action');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3902, 0, 'Activ00', 'Aktivität');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3903, 1, 'Activ00', 'Activity');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3904, 0, 'Activ01', 'Aktivitäten');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3905, 1, 'Activ01', 'Activities');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3906, 0, 'Aim00', 'Ziel');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3907, 1, 'Aim00', 'Aim');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3908, 0, 'Aim01', 'Ziel des Prozesses');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3909, 1, 'Aim01', 'Aim of the process');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3910, 0, 'Amoun00', 'Menge');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3911, 1, 'Amoun00', 'Amount');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3912, 0, 'Archi00', 'Archiv');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3913, 1, 'Archi00', 'Archive');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3914, 0, 'Area00', 'Bereich');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3915, 1, 'Area00', 'Area');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3916, 0, 'Asses00', 'Bewertung');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3917, 1, 'Asses00', 'Assessment');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3918, 0, 'Asses01', 'Bewertungen');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3919, 1, 'Asses01', 'Assessments');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3920, 0, 'By00', 'von');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3921, 1, 'By00', 'by');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3922, 0, 'Class00', 'Klasse');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3923, 1, 'Class00', 'Class');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3924, 0, 'Condi00', 'Bedingung');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3925, 1, 'Condi00', 'Condition');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3926, 0, 'Condi01', 'Bedingungen');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3927, 1, 'Condi01', 'Conditions');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3928, 0, 'Creat01', 'Erstellt');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3929, 1, 'Creat01', 'Created');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3930, 0, 'DRule00', 'Regel');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3931, 1, 'DRule00', 'Rule');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3932, 0, 'Descr00', 'Beschreibung');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3933, 1, 'Descr00', 'Description');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3934, 0, 'DetIn00', 'Detailinformationen');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3935, 1, 'DetIn00', 'Detail information');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3936, 0, 'Empty00', '(leer)');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3937, 1, 'Empty00', '(empty)');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3938, 0, 'Expor00', 'Export');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3939, 1, 'Expor00', 'Export');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3940, 0, 'Funct00', 'Funktion');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3941, 1, 'Funct00', 'Function');
-- the names of the participant functions (Funct01-07) and the labels of their shapes (Funct10-14)
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2601, 0, 'Funct01', 'Verantwortung');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2602, 1, 'Funct01', 'Responsibility');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2603, 0, 'Funct02', 'Durchführung');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2604, 1, 'Funct02', 'Execution');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2605, 0, 'Funct03', 'Mitwirkung');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2606, 1, 'Funct03', 'Contribution');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2607, 0, 'Funct04', 'Information');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2608, 1, 'Funct04', 'Information');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2609, 0, 'Funct05', 'Kunde');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2610, 1, 'Funct05', 'Customer');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2611, 0, 'Funct06', 'Feld');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2612, 1, 'Funct06', 'Field');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2613, 0, 'Funct07', 'Funktionstext');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2614, 1, 'Funct07', 'Function text');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2615, 0, 'Funct10', 'V');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2616, 1, 'Funct10', 'A');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2617, 0, 'Funct11', 'AV');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2618, 1, 'Funct11', 'R');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2619, 0, 'Funct13', 'MW');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2620, 1, 'Funct13', 'C');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2621, 0, 'Funct14', 'I');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (2622, 1, 'Funct14', 'I');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3942, 0, 'Graph00', 'Prozessgrafik');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3943, 1, 'Graph00', 'Process chart');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3944, 0, 'IMS01', 'Managementsystem');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3945, 1, 'IMS01', 'Management system');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3946, 0, 'IMSTy00', 'Managementsystem');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3947, 1, 'IMSTy00', 'Management system');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3948, 0, 'Input00', 'Eingabe');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3949, 1, 'Input00', 'Input');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3950, 0, 'KeyFi01', 'Kennzahlen');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3951, 1, 'KeyFi01', 'Key figures');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3952, 0, 'Name00', 'Name');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3953, 1, 'Name00', 'Name');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3954, 0, 'Of00', 'von');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3955, 1, 'Of00', 'of');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3956, 0, 'Outpu00', 'Ausgabe');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3957, 1, 'Outpu00', 'Output');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3958, 0, 'Page00', 'Seite');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3959, 1, 'Page00', 'Page');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3960, 0, 'PrDes00', 'Prozessbeschreibung');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3961, 1, 'PrDes00', 'Process description');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3962, 0, 'ProCu00', 'Prozesskunde');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3963, 1, 'ProCu00', 'Process customer');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3964, 0, 'ProDo00', 'Prozessdokumente');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3965, 1, 'ProDo00', 'Process documents');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3966, 0, 'ProOw00', 'Prozesseigner');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3967, 1, 'ProOw00', 'Process owner');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3968, 0, 'ProRe00', 'Prozessressourcen');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3969, 1, 'ProRe00', 'Process resources');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3970, 0, 'Role00', 'Rolle');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3971, 1, 'Role00', 'Role');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3972, 0, 'TarVa00', 'Zielwert');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3973, 1, 'TarVa00', 'Target value');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3974, 0, 'Title10', 'Inhalt');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3975, 1, 'Title10', 'Contents');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3976, 0, 'Type00', 'Typ');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3977, 1, 'Type00', 'Type');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3978, 0, 'Unit00', 'Einheit');
INSERT INTO tText (fID, fLanguage_ID, fKey, fText) VALUES (3979, 1, 'Unit00', 'Unit');

create table if not exists WEBDAV_DOCUMENT (
    ID uuid not null primary key,
    RESOURCE_PATH varchar(4000) not null unique,
    IS_COLLECTION boolean not null,
    VERSIONING boolean not null,
    PARENT_ID uuid references WEBDAV_DOCUMENT (ID),
    LAST_VERSION_ID uuid
);

create table if not exists WEBDAV_DOCUMENT_VERSION (
    ID uuid not null primary key,
    WEBDAV_DOCUMENT_ID uuid not null references WEBDAV_DOCUMENT (ID),
    FILE_REFERENCE varchar(1024),
    NATURAL_VERSION_ID bigint not null
);

create table if not exists WEBDAV_LOCK_DESCRIPTOR (
    ID uuid not null primary key,
    VERSION integer not null,
    CREATED_BY varchar(255),
    CREATED_DATE timestamp,
    LAST_MODIFIED_BY varchar(255),
    LAST_MODIFIED_DATE timestamp,
    DELETED_BY varchar(255),
    DELETED_DATE date,
    TIMEOUT bigint not null,
    WEBDAV_DOCUMENT_ID uuid not null unique references WEBDAV_DOCUMENT (ID)
);

create table if not exists WEBDAV_CREDENTIALS (
    ID uuid not null primary key,
    USERNAME varchar(255) not null unique,
    WEBDAV_PASSWORD varchar(255)
);

create table if not exists WEBDAV_LINK (
    ID uuid not null primary key,
    WEBDAV_DOCUMENT_ID uuid references WEBDAV_DOCUMENT (ID),
    WEBDAV_DOCUMENT_VERSION_ID uuid references WEBDAV_DOCUMENT_VERSION (ID),
    READ_ONLY boolean not null,
    LINK_CONTEXT varchar(255)
);

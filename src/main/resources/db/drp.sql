create table t_ocdbd_channel (fid bigint primary key, fenable char(1), fstatus char(1));
create table t_ocdbd_chl_class (fid bigint primary key, fenable char(1), fstatus char(1));
create table t_ocdbd_channelclasses (fentryid bigint primary key, fid bigint, fchannelclassid bigint);
